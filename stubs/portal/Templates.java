/*
 * Portal stand-in for the portal's "vm" TemplateManager: a Template is a map of variables that
 * Apache Velocity runs the template resource with.
 */
package portal;

import com.liferay.portal.kernel.template.Template;
import com.liferay.portal.kernel.template.TemplateException;
import com.liferay.portal.kernel.template.TemplateResource;

import java.io.Writer;
import java.util.HashMap;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class Templates {

	/**
	 * The restricted flag is ignored in this stub, whereas the portal's template manager uses it
	 * to limit what a template may reach.
	 */
	public Template getTemplate(TemplateResource templateResource, boolean restricted) {
		return StandIn.of(Template.class, new VelocityTemplate(templateResource));
	}

	public static class VelocityTemplate extends HashMap<String, Object> {

		public void processTemplate(Writer writer) throws TemplateException {
			try {
				VelocityEngine velocityEngine = new VelocityEngine();

				velocityEngine.init();
				velocityEngine.evaluate(
					new VelocityContext(this), writer, _templateResource.getTemplateId(),
					_templateResource.getReader());
			}
			catch (Exception exception) {
				throw new TemplateException(exception);
			}
		}

		private VelocityTemplate(TemplateResource templateResource) {
			_templateResource = templateResource;
		}

		private final TemplateResource _templateResource;

	}

}
