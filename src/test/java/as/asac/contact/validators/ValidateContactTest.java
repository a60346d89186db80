/*
 * Checks contact-form validation: each case builds portlet preferences from name/value pairs,
 * fills a Consult and compares the error keys that ValidateContact.validate returns, in order
 * wherever assertEquals is used. The _validate helper runs PortalTestUtil.run first and passes a
 * request whose preferred locale is US, the same locale it hands to validate.
 */
package as.asac.contact.validators;

import as.asac.contact.PortalTestUtil;
import as.asac.contact.model.Consult;
import as.asac.contact.util.ContactUtil;

import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ValidateContactTest {

	@Test
	public void aHiddenOrOptionalFieldIsNotRequiredAndAShownRequiredOneIs() throws Exception {
		// Name, query and address are hidden, and surname, subject and mail are optional. With
		// privacy accepted, the phone is shown, required and empty, so it gives the only error.
		MockPortletPreferences preferences = _preferences(
			"nameShow", "false", "surnameRequired", "false", "subjectRequired", "false", "queryShow", "false",
			"mailRequired", "false", "addressShow", "false", "phoneShow", "true", "phoneRequired", "true");

		Consult consult = new Consult();

		consult.setPrivacy(true);

		Assert.assertEquals(Collections.singletonList("contact-error-phone"), _validate(preferences, consult, "", true));
	}

	@Test
	public void theMailIsCheckedAndConfirmed() throws Exception {
		// Only name, surname, subject, query and address are made optional. The expected lists
		// below show that the mail checks alone produce errors.
		MockPortletPreferences preferences = _preferences(
			"nameRequired", "false", "surnameRequired", "false", "subjectRequired", "false", "queryRequired",
			"false", "addressRequired", "false");

		Consult consult = new Consult();

		consult.setPrivacy(true);
		consult.setMail("ana@example");

		// A malformed mail with confirmation on and an empty repeat gives notvalidmail, then
		// repeat-mail.
		Assert.assertEquals(
			Arrays.asList("contact-error-notvalidmail", "contact-error-repeat-mail"),
			_validate(preferences, consult, "", true));
		// The repeat "ana" is itself malformed and differs from the mail, so notvalidrepeatmail
		// and distinctmail follow, in that order.
		Assert.assertEquals(
			Arrays.asList("contact-error-notvalidmail", "contact-error-notvalidrepeatmail", "contact-error-distinctmail"),
			_validate(preferences, consult, "ana", true));

		consult.setMail("ana@example.com");

		// A well-formed mail with confirmation off needs no repeat, so no error remains.
		Assert.assertEquals(Collections.emptyList(), _validate(preferences, consult, "", false));
	}

	@Test
	public void theDefaultTextsCountAsEmpty() throws Exception {
		Consult consult = new Consult();

		consult.setName("Your name");
		consult.setSurname("Ruiz");
		consult.setQuery("Your query");

		// Fields whose text equals the default, "Your name" and "Your query", are blanked. The
		// real surname is kept.
		ContactUtil.cleanDefaults(new MockPortletPreferences(), consult, Locale.US, "", null);

		Assert.assertEquals("", consult.getName());
		Assert.assertEquals("Ruiz", consult.getSurname());
		Assert.assertEquals("", consult.getQuery());

		consult.setName("Your name");

		// Without cleanDefaults, validation alone still treats the default name as missing. With
		// empty preferences, the blank query and the privacy box never accepted add their errors
		// too.
		Assert.assertTrue(
			_validate(new MockPortletPreferences(), consult, "", false).containsAll(
				Arrays.asList("contact-error-name", "contact-error-query", "contact-error-privacy")));
	}

	private static MockPortletPreferences _preferences(String... values) throws Exception {
		MockPortletPreferences preferences = new MockPortletPreferences();

		for (int i = 0; i < values.length; i += 2) {
			preferences.setValue(values[i], values[i + 1]);
		}

		return preferences;
	}

	private static List<String> _validate(
			MockPortletPreferences preferences, Consult consult, String repeatMail, boolean confirmationMail)
		throws Exception {

		PortalTestUtil.run();

		MockHttpServletRequest request = new MockHttpServletRequest();

		request.addPreferredLocale(Locale.US);

		return ValidateContact.validate(preferences, consult, repeatMail, confirmationMail, Locale.US, "", request);
	}

}
