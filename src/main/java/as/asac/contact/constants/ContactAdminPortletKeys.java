/*
 * String constants naming the contact admin portlet and its form navigator.
 */
package as.asac.contact.constants;

public class ContactAdminPortletKeys {
	public static final String FORM_NAVIGATOR_CONTACT = "contact";

	public static final String CONTACTADMIN = "contactadmin";
}
