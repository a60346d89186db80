/*
 * Drives the admin portlet through PortalTestUtil with command lines and checks both its printed
 * output and the consults stored through ConsultLocalServiceUtil. Before each test, setUp imports
 * a fixed JSON set of consults with delete=true. Every test therefore starts from the same three
 * consults of the site group, whatever earlier tests changed, and the fourth entry, from another
 * group, stays out of the site's list. The helpers _consult, _names and _export read state back by
 * consult name.
 */
package as.asac.contact.portlet;

import as.asac.contact.PortalTestUtil;
import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalServiceUtil;
import as.asac.contact.util.ContactUtil;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.UserGroup;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import portal.Site;

public class ContactAdminPortletTest {

	@Before
	public void setUp() throws Exception {
		File file = File.createTempFile("consults", ".json");

		// Dates follow the dd/MM/yyyy pattern passed to the import; the layoutUuid values are old
		// page keys that layoutsMapping translates, with one value left unmapped.
		Files.write(
			file.toPath(),
			("{\"Contact_Consult\": [" +
				"{\"groupId\": 1, \"name\": \"Marta\", \"surname\": \"Sanz\", \"address\": \"Oak\", \"mail\": \"marta@example.com\", \"subject\": \"Bins\", \"query\": \"When?\", \"privacy\": 1, \"reply\": 1, \"dateResponse\": \"02/03/2024\", \"createDate\": \"01/03/2024\", \"layoutUuid\": \"old\"}," +
				"{\"groupId\": 1, \"name\": \"Pablo\", \"surname\": \"Diaz\", \"address\": \"Elm\", \"mail\": \"pablo@example.com\", \"subject\": \"Noise\", \"query\": \"Loud\", \"privacy\": 1, \"reply\": 0, \"createDate\": \"05/03/2024\", \"layoutUuid\": \"old\"}," +
				"{\"groupId\": 1, \"name\": \"Eva\", \"surname\": \"Paz\", \"privacy\": 1, \"reply\": 1, \"createDate\": \"04/03/2024\", \"layoutUuid\": \"elsewhere\"}," +
				"{\"groupId\": 2, \"name\": \"Rosa\", \"createDate\": \"06/03/2024\"}]}").getBytes(StandardCharsets.UTF_8));

		// layoutsMapping=old|/contact maps the old key to the /contact page, and groupId=1 selects
		// the entries of that group.
		PortalTestUtil.run(
			"contactadmin action importConsults jsonFile=@" + file + " entity=Contact_Consult dateFormat=dd/MM/yyyy " +
				"layoutsMapping=old|/contact groupId=1 delete=true");
	}

	@Test
	public void bulkActionsReadAndDeleteTheGivenConsults() throws Exception {
		// entryIds is repeated once per consult, giving the action a list of two ids.
		String ids = "entryIds=" + _consult("Marta").getConsultId() + " entryIds=" + _consult("Pablo").getConsultId();

		PortalTestUtil.run("contactadmin action actionsQueries cmd=read " + ids);

		// Only the two selected consults are marked read; the third stays unread.
		Assert.assertTrue(_consult("Marta").getRead() && _consult("Pablo").getRead() && !_consult("Eva").getRead());

		PortalTestUtil.run("contactadmin action actionsQueries cmd=delete " + ids);

		// After the delete, only the unselected consult remains.
		Assert.assertEquals(Arrays.asList("Eva"), _names());
	}

	@Test
	public void configurationStoresTheAdminUserGroupsAndMailSettings() throws Exception {
		Assert.assertTrue(PortalTestUtil.run("contactadmin config include").contains("jsp: /adminportlet/config.jsp"));

		String output = PortalTestUtil.run(
			"contactadmin config update cmd=update adminUserGroupIds=30 adminUserGroupIds=31 " +
				"preferences--mailfrom--=consults@example.com preferences--template--=simple.vm");

		// The repeated adminUserGroupIds parameter is kept as a two-element array in the stored
		// preferences.
		Assert.assertTrue(output, output.contains("\"adminUserGroupIds\":[\"30\",\"31\"]"));
		Assert.assertTrue(output, output.contains("\"mailfrom\":[\"consults@example.com\"]"));
	}

	@Test
	public void deleteConsultRemovesItAndRedirects() throws Exception {
		long consultId = _consult("Pablo").getConsultId();

		Assert.assertTrue(
			PortalTestUtil.run("contactadmin action deleteConsult consultId=" + consultId + " redirect=/manage").contains(
				"redirect: /manage"));

		try {
			// getConsult must throw for the deleted id; the remaining names keep
			// newest-createDate-first order.
			ConsultLocalServiceUtil.getConsult(consultId);

			Assert.fail();
		}
		catch (PortalException portalException) {
			Assert.assertEquals(Arrays.asList("Eva", "Marta"), _names());
		}
	}

	@Test
	public void editConsultStoresValidChangesAndKeepsInvalidOnesInTheForm() throws Exception {
		String edit =
			"contactadmin action editConsult cmd=update consultId=" + _consult("Pablo").getConsultId() +
				" surname=Diaz address=Elm mail=pablo@example.com subject=Noise query=Loud redirect=/manage " +
					"redirectForm=/manage/consult";

		// An empty name fails validation: the action redirects to redirectForm with the error key,
		// and the stored name is unchanged.
		String output = PortalTestUtil.run(edit + " name=");

		Assert.assertTrue(output, output.contains("redirect: /manage/consult") && output.contains("[contact-error-name]"));
		Assert.assertEquals("Pablo", _consult("Pablo").getName());

		// Matching the newline after /manage tells the success redirect apart from
		// /manage/consult.
		Assert.assertTrue(PortalTestUtil.run(edit + " name=Paul read=true").contains("redirect: /manage\n"));
		Assert.assertTrue(_consult("Paul").getRead());
	}

	@Test
	public void exportListsTheConsultsOfThePageInTheirReplyState() throws Exception {
		String contact = Site.page("/contact").getUuid();

		// Without a page filter, all three consults are listed, newest first.
		Assert.assertEquals(Arrays.asList("Pablo", "Eva", "Marta"), _export("contactadmin resource export"));
		// Filtering by the contact page drops the consult whose layoutUuid stayed null after the
		// import.
		Assert.assertEquals(
			Arrays.asList("Pablo", "Marta"), _export("contactadmin resource export selectedLayout=" + contact));
		// reply=reply keeps the consults with reply set, and no-reply keeps those without it,
		// within the page.
		Assert.assertEquals(
			Arrays.asList("Marta"), _export("contactadmin resource export reply=reply selectedLayout=" + contact));
		Assert.assertEquals(
			Arrays.asList("Pablo"), _export("contactadmin resource export reply=no-reply selectedLayout=" + contact));
		Assert.assertTrue(
			PortalTestUtil.run("contactadmin resource export selectedLayout=" + contact).contains("filename=\"Contact.csv\""));
	}

	@Test
	public void importTakesTheGroupsConsultsOnTheirMappedPages() throws Exception {
		Assert.assertEquals(Arrays.asList("Pablo", "Eva", "Marta"), _names());

		Consult consult = _consult("Marta");

		Assert.assertEquals(Site.page("/contact").getUuid(), consult.getLayoutUuid());
		Assert.assertNull(_consult("Eva").getLayoutUuid());
		Assert.assertTrue(consult.getReply() && !_consult("Pablo").getReply());
		// The date-only value parses to midnight; the expected text assumes the JVM's default time
		// zone is UTC.
		Assert.assertEquals("Sat Mar 02 00:00:00 UTC 2024", consult.getDateResponse().toString());

		// Invalid JSON with delete=true must leave the existing consults in place, so a failed
		// import deletes nothing.
		PortalTestUtil.run("contactadmin action importConsults json=oops entity=Contact_Consult delete=true");

		Assert.assertEquals(Arrays.asList("Pablo", "Eva", "Marta"), _names());
	}

	@Test
	public void panelAppShowsInSiteAdministration() throws Exception {
		Assert.assertTrue(
			PortalTestUtil.run("contactadmin panel -").contains(
				"panel app: category=site_administration.site-apps order=100 portlet=contactadmin shows=true"));
	}

	@Test
	public void renderShowsTheConsults() throws Exception {
		Assert.assertTrue(PortalTestUtil.run("contactadmin render -").contains("jsp: /adminportlet/view.jsp"));
	}

	@Test
	public void sendMailsTheResponseWithTheFilesAndMarksItReplied() throws Exception {
		PortalTestUtil.run(
			"contactadmin config update cmd=update preferences--mailfrom--=consults@example.com " +
				"preferences--title--=Town preferences--template--=simple.vm");

		File file = File.createTempFile("photo", ".txt");

		Files.write(file.toPath(), "A photo".getBytes(StandardCharsets.UTF_8));

		String output = PortalTestUtil.run(
			"contactadmin action editConsult cmd=send consultId=" + _consult("Pablo").getConsultId() +
				" name=Pablo surname=Diaz address=Elm mail=pablo@example.com subject=Noise query=Loud " +
					"\"response=We will go.\" attached1=@" + file + " attached3=@" + file + " redirect=/manage");

		// attached1 and attached3 are both sent, with no attached2, and both count, giving two
		// attachments.
		Assert.assertTrue(output, output.contains("mail to=[pablo@example.com]") && output.contains("attachments=2"));
		Assert.assertFalse(output, output.contains("guests may view"));

		Consult consult = _consult("Pablo");

		Assert.assertTrue(consult.getReply() && (consult.getDateResponse() != null));
		Assert.assertEquals(2, consult.getAttached().split(",").length);

		String mail = new String(
			Files.readAllBytes(new File(output.replaceAll("(?s).*file=(\\S+).*", "$1")).toPath()), StandardCharsets.UTF_8);

		// The mail body shows the response, a separator line and then the original query.
		Assert.assertTrue(mail, mail.contains("We will go.<br />----------------------------<br />Loud"));
	}

	@Test
	public void userGroupHelpersFindTheSitesGroupsAndTheirMails() throws Exception {
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setScopeGroupId(Site.GROUP_ID);
		themeDisplay.setCompany(Site.COMPANY);

		List<UserGroup> userGroups = ContactUtil.filterUserGroups(themeDisplay, new String[] {"site"});

		Assert.assertEquals(1, userGroups.size());
		// The same site gives one user group for the site filter and two for the other filter.
		Assert.assertEquals(2, ContactUtil.filterUserGroups(themeDisplay, new String[] {"other"}).size());
		// The expected list comes from the user group found by the site filter, with the flag set
		// to true.
		Assert.assertArrayEquals(
			new String[] {"townhall@example.com", "mayor@example.com", "admin@localhost"},
			ContactUtil.getEmailsUserGroup(userGroups.get(0).getUuid(), Site.COMPANY_ID, true));
		Assert.assertEquals("library@example.com", ContactUtil.getUserGroupEmail(Site.USER_GROUPS.get(1)));
	}

	@Test
	public void getEmailIsThePrimaryMailOfTheSitesOrganization() throws Exception {
		Assert.assertEquals("town@example.com", ContactUtil.getEmail(GroupLocalServiceUtil.getGroup(Site.GROUP_ID)));
	}

	private static Consult _consult(String name) {
		// Returns the first consult of the site group with that name, or null; the names are
		// unique in the fixture.
		for (Consult consult : ConsultLocalServiceUtil.getConsultsByGroupId(Site.GROUP_ID)) {
			if (name.equals(consult.getName())) {
				return consult;
			}
		}

		return null;
	}

	private static List<String> _export(String line) throws Exception {
		String output = PortalTestUtil.run(line);

		// Keeps the CSV rows that begin with a quote, skips the header row and takes the first
		// quoted field, so a row starting with "Pablo", gives Pablo.
		return Arrays.stream(
			output.split("\n")
		).filter(
			row -> row.startsWith("\"") && !row.startsWith("\"First Name\"")
		).map(
			row -> row.substring(1, row.indexOf('"', 1))
		).collect(
			Collectors.toList()
		);
	}

	private static List<String> _names() {
		// Names come in service order, newest createDate first.
		return ConsultLocalServiceUtil.getConsultsByGroupId(
			Site.GROUP_ID
		).stream(
		).map(
			Consult::getName
		).collect(
			Collectors.toList()
		);
	}

}
