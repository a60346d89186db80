/*
 * Checks that five portlet preferences (mailfrom, mailto, domain, title, template) are set, and
 * returns one message key starting with "admin-config-error-" for each blank value.
 */
package as.asac.contact.validators;

import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletPreferences;

public class ValidateAdminConfig {
	
	public static List<String> validate (PortletPreferences prefs) {
		
		List<String> errors = new ArrayList<String>();
		
		// A missing preference falls back to the empty default, so the check treats an absent key
		// the same as a blank one.
		if (Validator.isNull(prefs.getValue("mailfrom", ""))) {
			errors.add("admin-config-error-mailfrom");
		}
		if (Validator.isNull(prefs.getValue("mailto", ""))) {
			errors.add("admin-config-error-mailto");
		}
		if (Validator.isNull(prefs.getValue("domain", ""))) {
			errors.add("admin-config-error-domain");
		}
		if (Validator.isNull(prefs.getValue("title", ""))) {
			errors.add("admin-config-error-title");
		}
		if (Validator.isNull(prefs.getValue("template", ""))) {
			errors.add("admin-config-error-template");
		}
		return errors;
		
	}

}
