/*
 * Portal stand-in for the portal's CaptchaProvider and its Captcha: serveImage draws a random text
 * as a PNG and keeps the text in the visitor's session; check compares the typed captchaText with it.
 */
package portal;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.captcha.Captcha;
import com.liferay.portal.kernel.captcha.CaptchaTextException;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Captchas {

	public Captcha getCaptcha() {
		return StandIn.of(Captcha.class, this);
	}

	public void check(HttpServletRequest httpServletRequest) throws CaptchaTextException {
		Object captchaText = httpServletRequest.getSession().getAttribute(_KEY);

		if ((captchaText == null) || !captchaText.equals(ParamUtil.getString(httpServletRequest, "captchaText"))) {
			throw new CaptchaTextException();
		}

		httpServletRequest.getSession().removeAttribute(_KEY);
	}

	public void check(PortletRequest portletRequest) throws CaptchaTextException {
		check(PortalUtil.getHttpServletRequest(portletRequest));
	}

	public void serveImage(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws IOException {

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 5; i++) {
			sb.append(_CHARACTERS.charAt(_random.nextInt(_CHARACTERS.length())));
		}

		httpServletRequest.getSession().setAttribute(_KEY, sb.toString());

		BufferedImage image = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();

		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 150, 50);
		graphics.setColor(Color.BLACK);
		graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
		graphics.drawString(sb.toString(), 20, 35);
		graphics.dispose();

		httpServletResponse.setContentType("image/png");

		ImageIO.write(image, "png", httpServletResponse.getOutputStream());
	}

	private static final String _CHARACTERS = "abcdefghijkmnpqrstuvwxyz23456789";

	private static final String _KEY = CaptchaUtil.class.getName() + "#text";

	private static final SecureRandom _random = new SecureRandom();

}
