/*
 * Submits the public contact form and its configuration through PortalTestUtil. It checks the
 * output, the mails printed by the portal and the consults stored for the site group. Most tests
 * first call _configure, which sets a sender, a recipient list that contains one address twice,
 * and an admin mail body that uses $contact.name.
 */
package as.asac.contact.portlet;

import as.asac.contact.PortalTestUtil;
import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalServiceUtil;

import com.liferay.captcha.util.CaptchaUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import portal.Site;
import portal.Start;

public class ContactWebPortletTest {

	@Test
	public void addContactWithMistakesStoresAndMailsNothing() throws Exception {
		_configure("");

		int count = _consults().size();

		String output = PortalTestUtil.run(
			"contactweb action addContact name= surname=Gil address=High mail=luis@example.com " +
				"repeat-mail=other@example.com subject=Hours query=Hours");

		// An empty name, a repeat-mail that differs from mail and a missing privacy flag each add
		// their own error key.
		Assert.assertTrue(
			output, output.contains("contact-error-name") && output.contains("contact-error-distinctmail") &&
				output.contains("contact-error-privacy"));
		Assert.assertFalse(output, output.contains("mail to="));
		// A rejected form sends no mail and stores no consult.
		Assert.assertEquals(count, _consults().size());
	}

	@Test
	public void addContactStoresTheConsultAndMailsEachAddresseeAndTheSender() throws Exception {
		_configure("");

		File file = File.createTempFile("damage", ".txt");

		Files.write(file.toPath(), "A photo".getBytes(StandardCharsets.UTF_8));

		// Addressing contactweb@/contact places the portlet on the /contact page, whose uuid
		// becomes the stored layoutUuid.
		String output = PortalTestUtil.run(
			"contactweb@/contact action addContact type=2 name=Ana surname=Ruiz address=Main mail=ana@example.com " +
				"repeat-mail=ana@example.com subject=Lamp \"query=The lamp is broken\" privacy=true userAttached=@" +
					file + " renderUrl=/web/guest/contact");

		Assert.assertTrue(output, output.contains("redirect: /web/guest/contact"));
		Assert.assertFalse(output, output.contains("guests may view"));

		String[] mails = output.split("mail to=");

		// Splitting on mail to= gives the text before the first mail plus one piece per mail.
		// There are two admin mails, since the repeated address is sent once, and one to the
		// sender, so four pieces.
		Assert.assertEquals(output, 4, mails.length);
		Assert.assertTrue(mails[1].startsWith("[admin@example.com]") && mails[2].startsWith("[office@example.com]"));
		Assert.assertTrue(mails[3].startsWith("[ana@example.com]"));
		Assert.assertTrue(
			new String(
				Files.readAllBytes(new File(mails[1].replaceAll("(?s).*file=(\\S+).*", "$1")).toPath()),
				StandardCharsets.UTF_8).contains("Consult from Ana"));

		Consult consult = _consults().get(0);

		Assert.assertEquals("Ana", consult.getName());
		Assert.assertEquals("admin@example.com,office@example.com", consult.getAddressee());
		Assert.assertEquals(Site.page("/contact").getUuid(), consult.getLayoutUuid());
		// The uploaded file shows up in the output under the value saved in userAttached.
		Assert.assertTrue(output, output.contains("document " + consult.getUserAttached() + ": "));
	}

	@Test
	public void captchaIsServedAndChecked() throws Exception {
		_configure("preferences--captcha--=true");

		Assert.assertTrue(PortalTestUtil.run("contactweb resource captchaURL").contains("image/png: "));

		String send =
			"contactweb action addContact name=Eva surname=Paz address=Sun mail=eva@example.com " +
				"repeat-mail=eva@example.com subject=Parking query=Parking privacy=true renderUrl=/web/guest/home";

		// A wrong captcha text is rejected with the captcha error key.
		Assert.assertTrue(PortalTestUtil.run(send + " captchaText=wrong").contains("errors: [contact-error-captcha]"));

		// The expected text is read from the HTTP session attribute where the captcha was stored
		// when it was served.
		String text = (String)Start.httpSession.getAttribute(CaptchaUtil.class.getName() + "#text");

		Assert.assertTrue(PortalTestUtil.run(send + " captchaText=" + text).contains("redirect: /web/guest/home"));
	}

	@Test
	public void configurationStoresTheSubjectThatAddContactTakes() throws Exception {
		String output = PortalTestUtil.run("contactweb config include");

		Assert.assertTrue(output, output.contains("itemSelectorURL: ") && output.contains("jsp: /contactportlet/config.jsp"));

		_configure("\"subjectPreference_en_US=Web consult\"");

		PortalTestUtil.run(
			"contactweb action addContact name=Ana surname=Ruiz address=Main mail=ana@example.com " +
				"repeat-mail=ana@example.com query=Hours privacy=true");

		// With no subject parameter, the consult takes the configured subject for en_US; index 0
		// is the newest consult.
		Assert.assertEquals("Web consult", _consults().get(0).getSubject());
	}

	@Test
	public void renderShowsTheForm() throws Exception {
		Assert.assertTrue(PortalTestUtil.run("contactweb render -").contains("jsp: /contactportlet/view.jsp"));
	}

	private static void _configure(String more) throws Exception {
		PortalTestUtil.run(
			"contactweb config update cmd=update preferences--mailfrom--=web@example.com " +
				"preferences--mailto--=admin@example.com,office@example.com,admin@example.com " +
					"preferences--title--=Town \"preferences--body-admin--=Consult from $contact.name\" " + more);
	}

	private static List<Consult> _consults() {
		return ConsultLocalServiceUtil.getConsultsByGroupId(Site.GROUP_ID);
	}

}
