/*
 * Static helpers for a contact-form portlet. They map a numeric consult type to a language key and
 * blank the fields of a Consult that still hold their localized placeholder text. They also join
 * the address parts, check a captcha and report failure as error keys, and find recipient
 * addresses for user groups and organizations. The methods share no state except the class logger;
 * each works only on its arguments and on Liferay service lookups. User-group email lookups prefer
 * an "email" expando attribute and fall back to the group description, and filterUserGroups
 * narrows the company's user groups by expando values that match the current site's friendly URL.
 */
package as.asac.contact.util;

import as.asac.contact.model.Consult;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.captcha.CaptchaException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.EmailAddress;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Organization;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.model.UserGroup;
import com.liferay.portal.kernel.service.EmailAddressLocalServiceUtil;
import com.liferay.portal.kernel.service.UserGroupLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.portlet.ActionRequest;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;

public class ContactUtil {

    /**
     * Shared logger: checkCaptcha logs captcha failures at info level and filterUserGroups writes
     * its matching trace at debug level.
     */
    private static Log log = LogFactoryUtil.getLog(ContactUtil.class);

    /**
     * Returns the language key for consult types 0, 1 and 2 (for example 1 gives
     * "contact-label-suggestion"); any other value, including negatives, yields the empty string.
     */
    public static String getTypeLabel(int type) {
        String typeLabel = StringPool.BLANK;

        switch (type) {
            case 0:
                typeLabel = "contact-label-consult";
                break;
            case 1:
                typeLabel = "contact-label-suggestion";
                break;
            case 2:
                typeLabel = "contact-label-claim";
                break;
        }

        return typeLabel;
    }

    /**
     * Collects addresses in order: first the group's own addresses, then, when sendToUsersGroup is
     * true, each member's email. An unknown uuid/company pair returns an empty array, and
     * duplicates are kept.
     */
    public static String[] getEmailsUserGroup(String uuid, long companyId, boolean sendToUsersGroup) {
        String[] emails = new String[0];

        UserGroup userGroup = UserGroupLocalServiceUtil.fetchUserGroupByUuidAndCompanyId(uuid, companyId);

        if (Validator.isNotNull(userGroup)) {
            // The expando value is cast to String, so the "email" attribute must hold a string;
            // when the attribute does not exist the lookup starts from the empty string.
            String email = userGroup.getExpandoBridge().hasAttribute("email") ? (String) userGroup.getExpandoBridge().getAttribute("email") : StringPool.BLANK;

            // The description is used only when the expando gave nothing, so a filled expando
            // always takes precedence.
            if (Validator.isNull(email) && Validator.isNotNull(userGroup.getDescription())) {
                email = userGroup.getDescription();
            }

            if (Validator.isNotNull(email)) {
                for (String em : email.split(",")) {
                    emails = ArrayUtil.append(emails, em);
                }
            }

            if (sendToUsersGroup) {
                List<User> users = UserLocalServiceUtil.getUserGroupUsers(userGroup.getUserGroupId());

                for (User user : users) {
                    emails = ArrayUtil.append(emails, user.getEmailAddress());
                }
            }
        }

        return emails;
    }

    /**
     * Each field is compared with the localized text under the key organizationFriendlyURL +
     * "contact-default-..."; with the prefix "acme-", the name is checked against
     * "acme-contact-default-name". A matching field is set to the empty string. The same Consult
     * instance is changed in place and returned. ObjectUtils.equals tolerates nulls, so a null
     * field is blanked only if the localized value is also null.
     */
    public static Consult cleanDefaults(PortletPreferences preferences, Consult consult, Locale locale, String organizationFriendlyURL, PortletConfig portletConfig) {
        if (ObjectUtils.equals(consult.getName(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-name"))) {
            consult.setName(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getSurname(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-surname"))) {
            consult.setSurname(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getPhone(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-phone"))) {
            consult.setPhone(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getMobile(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-mobile"))) {
            consult.setMobile(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getDocument(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-document"))) {
            consult.setDocument(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getAddress(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-address"))) {
            consult.setAddress(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getMail(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-mail"))) {
            consult.setMail(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getSubject(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-subject"))) {
            consult.setSubject(StringPool.BLANK);
        }

        if (ObjectUtils.equals(consult.getQuery(), LanguageUtil.get(locale,
                organizationFriendlyURL + "contact-default-query"))) {
            consult.setQuery(StringPool.BLANK);
        }

        return consult;
    }

    /**
     * Joins address, number and floor/gate with single spaces and skips blank parts.
     * StringUtil.add appends each part followed by a space, then replaceLast drops the final
     * trailing space. For example "Main St", "5" and "" become "Main St 5 " and then "Main St 5".
     * When all three parts are blank, the result is the empty string.
     */
    public static String getFullAddress(Consult consult) {
        String fullAddress = StringPool.BLANK;

        if (Validator.isNotNull(consult.getAddress())) {
            fullAddress = StringUtil.add(fullAddress, consult.getAddress(), StringPool.SPACE, true);
        }

        if (Validator.isNotNull(consult.getNumber())) {
            fullAddress = StringUtil.add(fullAddress, consult.getNumber(), StringPool.SPACE, true);
        }

        if (Validator.isNotNull(consult.getFloorGate())) {
            fullAddress = StringUtil.add(fullAddress, consult.getFloorGate(), StringPool.SPACE, true);
        }

        fullAddress = StringUtil.replaceLast(fullAddress, StringPool.SPACE, StringPool.BLANK);

        return fullAddress;
    }

    /**
     * Returns an empty list when the captcha passes, or the single key "contact-error-captcha"
     * when CaptchaUtil rejects it, so callers can merge the result with other validation errors.
     * Only CaptchaException is caught.
     */
    public static List<String> checkCaptcha(ActionRequest actionRequest) {
        List<String> errors = new ArrayList<String>();

        try {
            CaptchaUtil.check(actionRequest);
        } catch (CaptchaException ce) {
            log.info(ce);
            errors.add("contact-error-captcha");
        }

        return errors;
    }

    /**
     * Same check for callers that hold a servlet request rather than a portlet action request; the
     * result and logging are identical.
     */
    public static List<String> checkCaptcha(HttpServletRequest httpServletRequest) {
        List<String> errors = new ArrayList<String>();

        try {
            CaptchaUtil.check(httpServletRequest);
        } catch (CaptchaException ce) {
            log.info(ce);
            errors.add("contact-error-captcha");
        }

        return errors;
    }

    /**
     * For an organization-backed group, returns the address of the organization's email entry
     * marked primary; if several are marked primary, the last one in the list wins.
     * Non-organization groups, or a SystemException from the lookup, give the empty string.
     */
    public static String getEmail(Group group) {
        String email = StringPool.BLANK;

        if (group.isOrganization()) {
            try {
                List<EmailAddress> emails = EmailAddressLocalServiceUtil.getEmailAddresses(group.getCompanyId(), Organization.class.getName(), group.getOrganizationId());

                for (EmailAddress e : emails) {
                    if (e.isPrimary()) {
                        email = e.getAddress();
                    }
                }
            } catch (SystemException se) {
            }
        }

        return email;
    }

    /**
     * Returns one string: the "email" expando value when it is present and non-empty, otherwise
     * the description, otherwise the empty string. A null group also gives the empty string.
     * Unlike getEmailsUserGroup, it neither splits on commas nor adds member addresses, and
     * merging a one-element array yields just that element.
     */
    public static String getUserGroupEmail(UserGroup userGroup) {
        String[] emails = new String[0];

        if (Validator.isNotNull(userGroup)) {
            if (userGroup.getExpandoBridge().hasAttribute("email") && Validator.isNotNull(userGroup.getExpandoBridge().getAttribute("email"))) {
                String email = (String) userGroup.getExpandoBridge().getAttribute("email");
                emails = ArrayUtil.append(emails, email);
            } else if (Validator.isNotNull(userGroup.getDescription())) {
                emails = ArrayUtil.append(emails, userGroup.getDescription());
            }
        }

        return StringUtil.merge(emails);
    }

    /**
     * Tests every company user group against every field name, comparing the expando value with
     * the scope group's friendly URL. A group that matches on two fields is added twice. For
     * example, with fields {"a","b"} both equal to "/acme" on the "/acme" site, that group appears
     * twice in the result.
     */
    public static List<UserGroup> filterUserGroups(ThemeDisplay themeDisplay, String[] fields) throws PortalException {
        List<UserGroup> organizationUserGroups = new ArrayList<UserGroup>();

        List<UserGroup> availableUserGroups = UserGroupLocalServiceUtil.getUserGroups(themeDisplay.getCompanyId());

        // Se filtra por el expando; si ninguno coincide se devuelven todos los grupos

        for (UserGroup userGroup : availableUserGroups) {
            for (String field : fields) {
                if (userGroup.getExpandoBridge().hasAttribute(field)) {
                    log.debug("Group: " + userGroup.getName() + " -> expando: " + userGroup.getExpandoBridge().getAttribute(field));

                    if (userGroup.getExpandoBridge().getAttribute(field).equals(themeDisplay.getScopeGroup().getFriendlyURL())) {
                        organizationUserGroups.add(userGroup);
                    }
                }
            }
        }

        // With no match, the list returned by the service itself becomes the result, so every
        // company user group is offered.
        if (organizationUserGroups.size() == 0) {
            organizationUserGroups = availableUserGroups;
        }

        // The guard keeps the loops and string concatenation from running at all when debug
        // logging is off.
        if (log.isDebugEnabled()) {
            for (String field : fields) {
                log.debug("Field: " + field);
            }
            for (UserGroup userGroup : organizationUserGroups) {
                log.debug("Group: " + userGroup.getName());
            }
        }

        return organizationUserGroups;
    }

}
