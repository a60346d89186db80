/*
 * Checks seven required preferences and returns one "config-error-" key for each blank value.
 * These are the five mail and page settings plus the admin and client message bodies.
 */
package as.asac.contact.validators;

import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletPreferences;

public class ValidatePublicConfig {
	
	public static List<String> validate (PortletPreferences prefs) {
		
		List<String> errors = new ArrayList<String>();
		
		if (Validator.isNull(prefs.getValue("mailfrom", ""))) {
			errors.add("config-error-mailfrom");
		}
		if (Validator.isNull(prefs.getValue("mailto", ""))) {
			errors.add("config-error-mailto");
		}
		if (Validator.isNull(prefs.getValue("domain", ""))) {
			errors.add("config-error-domain");
		}
		if (Validator.isNull(prefs.getValue("title", ""))) {
			errors.add("config-error-title");
		}
		if (Validator.isNull(prefs.getValue("template", ""))) {
			errors.add("config-error-template");
		}
		// The two body preferences report as "config-error-admin" and "config-error-client",
		// dropping the "body-" part of their preference names.
		if (Validator.isNull(prefs.getValue("body-admin", ""))) {
			errors.add("config-error-admin");
		}
		if (Validator.isNull(prefs.getValue("body-client", ""))) {
			errors.add("config-error-client");
		}
		return errors;
		
	}

}
