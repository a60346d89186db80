/*
 * Validates a submitted contact form against portlet preferences that say which fields are shown
 * and which are required, and returns a message key for each failure. A field is checked only when
 * both its show flag and its required flag are true. It fails when it is blank or still equals the
 * localized placeholder text looked up under the organization's friendly URL prefix. The mail
 * field is also checked for format and, when confirmation is on, against the repeated address.
 */
package as.asac.contact.validators;

import as.asac.contact.model.Consult;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;

public abstract class ValidateContact {
	
	public static List<String> validate (PortletPreferences preferences, Consult contact, String repeatmail, boolean confirmationMail, Locale locale, String organizationFriendlyURL, HttpServletRequest request) {
		
		List<String> errors = new ArrayList<String>();
		
		// Each flag parses the stored string with Boolean.valueOf, so any value other than "true"
		// (ignoring case) reads as false; name, surname, subject, address, query and mail default
		// to on, the rest to off.
		boolean nameRequired = Boolean.valueOf(preferences.getValue("nameRequired", "true"));
		boolean surnameRequired = Boolean.valueOf(preferences.getValue("surnameRequired", "true"));
		boolean subjectRequired = Boolean.valueOf(preferences.getValue("subjectRequired", "true"));
		boolean addressRequired = Boolean.valueOf(preferences.getValue("addressRequired", "true"));
		boolean phoneRequired = Boolean.valueOf(preferences.getValue("phoneRequired", "false"));
		boolean mobileRequired = Boolean.valueOf(preferences.getValue("mobileRequired", "false"));
		boolean documentRequired = Boolean.valueOf(preferences.getValue("documentRequired", "false"));
		boolean queryRequired = Boolean.valueOf(preferences.getValue("queryRequired", "true"));
		boolean mailRequired = Boolean.valueOf(preferences.getValue("mailRequired", "true"));
		boolean enterpriseRequired = Boolean.valueOf(preferences.getValue("enterpriseRequired", "false"));
		boolean nameShow = Boolean.valueOf(preferences.getValue("nameShow", "true"));
		boolean surnameShow = Boolean.valueOf(preferences.getValue("surnameShow", "true"));
		boolean subjectShow = Boolean.valueOf(preferences.getValue("subjectShow", "true"));
		boolean addressShow = Boolean.valueOf(preferences.getValue("addressShow", "true"));
		boolean phoneShow = Boolean.valueOf(preferences.getValue("phoneShow", "false"));
		boolean mobileShow = Boolean.valueOf(preferences.getValue("mobileShow", "false"));
		boolean documentShow = Boolean.valueOf(preferences.getValue("documentShow", "false"));
		boolean queryShow = Boolean.valueOf(preferences.getValue("queryShow", "true"));
		boolean mailShow = Boolean.valueOf(preferences.getValue("mailShow", "true"));
		boolean enterpriseShow = Boolean.valueOf(preferences.getValue("enterpriseShow", "false"));

		if ((nameShow) && (nameRequired)) {
			// The placeholder key is the friendly URL prefix plus "contact-default-name", so a
			// prefix of "/org" looks up "/orgcontact-default-name". A submission that still holds
			// the translated placeholder text counts as empty.
			if (Validator.isNull(contact.getName()) || (ObjectUtils.equals(contact.getName(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-name")))) {
				errors.add("contact-error-name");
			} 
		}
		
		if ((surnameShow) && (surnameRequired)) {
			if (Validator.isNull(contact.getSurname()) || (ObjectUtils.equals(contact.getSurname(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-surname")))) {
				errors.add("contact-error-surname");
			}
		}
		
		if ((phoneShow) && (phoneRequired)) {
			// Uses the same blank-or-placeholder rule as the name, applied here to the phone.
			if ((Validator.isNull(contact.getPhone()) && phoneRequired) || 
				(ObjectUtils.equals(contact.getPhone(), 
						LanguageUtil.get(request, organizationFriendlyURL+"contact-default-phone")) && phoneRequired)) {
				errors.add("contact-error-phone");
			}
		}
		
		if ((mobileShow) && (mobileRequired)) {
			if ((Validator.isNull(contact.getMobile()) && mobileRequired) || 
					(ObjectUtils.equals(contact.getMobile(), 
						LanguageUtil.get(request, organizationFriendlyURL+"contact-default-mobile")) && mobileRequired)) {
				errors.add("contact-error-mobile");
			}
		}
		
		if ((documentShow) && (documentRequired)) {
			if ((Validator.isNull(contact.getDocument()) && documentRequired) || 
					(ObjectUtils.equals(contact.getDocument(), 
						LanguageUtil.get(request, organizationFriendlyURL+"contact-default-document")) && documentRequired)) {
				errors.add("contact-error-document");
			}
		}
		
		if ((mailShow) && (mailRequired)) {
			// The first branch catches a blank or placeholder address, and the format is checked
			// only otherwise, so one submission never gets both the missing-mail and invalid-mail
			// errors.
			if ((Validator.isNull(contact.getMail())) || (ObjectUtils.equals(contact.getMail(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-mail")))) {
				errors.add("contact-error-mail");
			} else if (!(Validator.isNull(contact.getMail())) && 
					(!ObjectUtils.equals(contact.getMail(), 
							LanguageUtil.get(request, organizationFriendlyURL+"contact-default-mail")))) {
				if (!(Validator.isEmailAddress(contact.getMail()))) {
					errors.add("contact-error-notvalidmail");
				}
			}
			
			// The repeat-mail checks sit inside the mail block, so confirmation is skipped when
			// mail is hidden or optional. A blank or malformed repeat adds its own error.
			if (confirmationMail) {
				if (Validator.isNull(repeatmail)) {
					errors.add("contact-error-repeat-mail");
				} else if (!(Validator.isEmailAddress(repeatmail))) {
					errors.add("contact-error-notvalidrepeatmail");
				}
				// The mismatch error needs both values non-blank, so a malformed repeat that also
				// differs adds two errors. ObjectUtils.equals compares exactly, so addresses
				// differing only in case count as a mismatch.
				if (Validator.isNotNull(contact.getMail()) && 
						(Validator.isNotNull(repeatmail)) && 
						(!(ObjectUtils.equals(contact.getMail(), repeatmail)))) {
					errors.add("contact-error-distinctmail");
				}
			}
		}
		
		if ((enterpriseShow) && (enterpriseRequired)) {
			if ((Validator.isNull(contact.getEnterprise()) && enterpriseRequired)  || 
					(ObjectUtils.equals(contact.getEnterprise(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-enterprise")) && enterpriseRequired)) {
				errors.add("contact-error-enterprise");
			}
		}
		
		if ((subjectShow) && (subjectRequired)) {
			if ((Validator.isNull(contact.getSubject())) || (ObjectUtils.equals(contact.getSubject(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-subject")))) {
				errors.add("contact-error-subject");
			}
		}
		
		if ((queryShow) && (queryRequired)) {
			if ((Validator.isNull(contact.getQuery())) || (ObjectUtils.equals(contact.getQuery(), 
					LanguageUtil.get(request, organizationFriendlyURL+"contact-default-query")))) {
				errors.add("contact-error-query");
			}
		}
		
		// Privacy acceptance is checked whatever the preferences say, and a false value always
		// adds this error.
		if (!contact.getPrivacy()) {
			errors.add("contact-error-privacy");
		}
		
		// Keys are added in this order: name, surname, phone, mobile, document, mail, enterprise,
		// subject, query, privacy.
		return errors;
		
	}

}
