/*
 * Single string constant used as the contact web portlet's key.
 */
package as.asac.contact.constants;

public class ContactWebPortletKeys {

    public static final String ContactWeb = "contactweb";
}
