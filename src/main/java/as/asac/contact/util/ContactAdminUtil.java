/*
 * Helpers for the contact admin portlet that build, update, look up and filter Consult records.
 * getConsultByJSONObject turns one JSON record into a new, unsaved Consult field by field, parsing
 * dates with the caller's format and translating the layout uuid through a map the caller
 * supplies. getConsultFromRequest overwrites an existing Consult with form parameters. The layout
 * helpers resolve the pages that consults point to into Layout objects within a group, and
 * filterQueries narrows a consult list by page and reply state.
 */
package as.asac.contact.util;

import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalServiceUtil;

import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.document.library.kernel.model.DLFolderConstants;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.commons.lang.ObjectUtils;

public class ContactAdminUtil {

	private static Log log = LogFactoryUtil.getLog(ContactAdminUtil.class);

	/**
	 * Returns a Consult created by the service but not persisted. Every field is guarded by
	 * has(...), so a record without a key keeps the entity's default value for it.
	 */
	public static Consult getConsultByJSONObject(
			JSONObject jsonObject, Map<String, String> layoutsMap,
			DateFormat dateFormat, ThemeDisplay themeDisplay, String portletId,
			boolean merge)
		throws ParseException {

		long groupId = themeDisplay.getScopeGroupId();
		long userId = themeDisplay.getUserId();

		// This context grants group and guest permissions to the repository and folder that the
		// attachment step adds.
		ServiceContext serviceContext = new ServiceContext();
		serviceContext.setAddGroupPermissions(true);
		serviceContext.setAddGuestPermissions(true);

		Consult consult = ConsultLocalServiceUtil.createConsultImpl(); 

		if(jsonObject.has("type_"))
		{
			consult.setType(jsonObject.getInt("type_"));
		}

		// Both "nif" and "document" feed setDocument; "document" is applied later, so when both
		// keys exist its value wins.
		if(jsonObject.has("nif"))
		{
			consult.setDocument(jsonObject.getString("nif"));
		}

		if(jsonObject.has("name"))
		{
			consult.setName(jsonObject.getString("name"));
		}

		if(jsonObject.has("surname"))
		{
			consult.setSurname(jsonObject.getString("surname"));
		}

		if(jsonObject.has("phone"))
		{
			consult.setPhone(jsonObject.getString("phone"));
		}

		if(jsonObject.has("mobile"))
		{
			consult.setMobile(jsonObject.getString("mobile"));
		}

		if(jsonObject.has("document"))
		{
			consult.setDocument(jsonObject.getString("document"));
		}

		if(jsonObject.has("mail"))
		{
			consult.setMail(jsonObject.getString("mail"));
		}

		if(jsonObject.has("address"))
		{
			consult.setAddress(jsonObject.getString("address"));
		}

		if(jsonObject.has("number_"))
		{
			consult.setNumber(jsonObject.getString("number_"));
		}

		if(jsonObject.has("floorGate"))
		{
			consult.setFloorGate(jsonObject.getString("floorGate"));
		}

		if(jsonObject.has("location"))
		{
			consult.setLocation(jsonObject.getString("location"));
		}

		if(jsonObject.has("province"))
		{
			consult.setProvince(jsonObject.getString("province"));
		}

		if(jsonObject.has("cp"))
		{
			consult.setCp(jsonObject.getString("cp"));
		}

		if(jsonObject.has("enterprise"))
		{
			consult.setEnterprise(jsonObject.getString("enterprise"));
		}

		if(jsonObject.has("categorization"))
		{
			consult.setCategorization(jsonObject.getString("categorization"));
		}

		if(jsonObject.has("subject"))
		{
			consult.setSubject(jsonObject.getString("subject"));
		}

		if(jsonObject.has("query"))
		{
			consult.setQuery(jsonObject.getString("query"));
		}

		if(jsonObject.has("attached")
				&& Validator.isNotNull(jsonObject.getString("attached")))
		{
			// "attached" holds a comma-separated list of document paths; StringUtil.split without
			// a delimiter splits on commas.
			String[] attached = StringUtil.split(jsonObject.getString("attached"));

			DLFileEntry[] dlFileEntries = new DLFileEntry[0];
			String pre = "/documents/";
			for(String att : attached)
			{

				// JSON-escaped slashes ("\/") are turned back into "/" before the value is
				// searched for "/documents/".
				att = StringUtil.replace(att, "\\/", "/");

				log.debug("att: " + att);

				// Only what follows the last "/documents/" is kept and then re-prefixed, so a
				// value ending in ".../documents/20/30/a.png" becomes "/documents/20/30/a.png"
				// whatever came before it.
				String path = StringUtil.extractLast(att, pre);

				path = pre + path;

				log.debug("path: " + path);

				String[] parse = StringUtil.split(path, "/");

				// The segments at indexes 3 and 4 of that path are read as folder id and file
				// name; shorter paths are passed over.
				if(parse.length > 4)
				{
					String folderId = parse[3];

					String name = parse[4];

					log.debug("folderId: " + folderId);
					log.debug("name: " + name);
				}
			}

			log.debug("dlFileEntries: " + dlFileEntries.length);

			if(!ArrayUtil.isEmpty(dlFileEntries))
			{
				long[] fileEntryIds = new long[0];
				for(DLFileEntry dlFileEntry : dlFileEntries)
				{
					try 
					{
						// For each entry a portlet repository is added, along with a folder named
						// after the record's raw layoutUuid under the default parent folder. The
						// content is stored as a file entry owned by the Consult class.
						Repository repo = PortletFileRepositoryUtil
								.addPortletRepository(groupId, portletId, serviceContext);

						Folder carpeta = PortletFileRepositoryUtil
								.addPortletFolder(
										userId, repo.getRepositoryId(), DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, jsonObject.getString("layoutUuid")
										, serviceContext);

						FileEntry fileEntry = PortletFileRepositoryUtil
								.addPortletFileEntry(
										groupId,
										userId, 
										Consult.class.getName(), 
										ClassNameLocalServiceUtil.getClassNameId(Consult.class.getName()),
										portletId,  
										carpeta.getFolderId(),
										dlFileEntry.getContentStream().toString().getBytes(), 
										dlFileEntry.getTitle(), 
										dlFileEntry.getMimeType(), false);

						fileEntryIds = ArrayUtil.append(
								fileEntryIds, fileEntry.getFileEntryId());

					} catch (PortalException e) 
					{
						// A failing entry is logged and skipped, so fileEntryIds holds only the
						// ids that were actually added.
						log.error(e);
					}
				}
				log.debug("fileEntryIds: " + StringUtil.merge(fileEntryIds));
				// The ids are stored joined with commas in a single attached string.
				consult.setAttached(StringUtil.merge(fileEntryIds));
			}
		}

		if(jsonObject.has("userAttached") && 
				Validator.isNotNull(jsonObject.getString("userAttached")))
		{
			String attached = jsonObject.getString("userAttached");

			String pre = "/documents/";

			String path = StringUtil.extractLast(attached, pre);

			path = pre + path;

			log.debug("path: " + path);

			String[] parse = StringUtil.split(path, "/");

			// The same path parsing as for "attached", applied to the single "userAttached" value.
			if(parse.length > 4)
			{
				String folderId = parse[3];

				String name = parse[4];
			}
		}

		if(jsonObject.has("typeResponse"))
		{
			consult.setTypeResponse(jsonObject.getInt("typeResponse"));
		}

		if(jsonObject.has("dataResponse"))
		{
			consult.setDataResponse(jsonObject.getString("dataResponse"));
		}

		if(jsonObject.has("phoneResponse"))
		{
			consult.setPhoneResponse(jsonObject.getString("phoneResponse"));
		}

		if(jsonObject.has("mailResponse"))
		{
			consult.setMailResponse(jsonObject.getString("mailResponse"));
		}

		if(jsonObject.has("faxResponse"))
		{
			consult.setFaxResponse(jsonObject.getString("faxResponse"));
		}

		if(jsonObject.has("otherResponse"))
		{
			consult.setOtherResponse(jsonObject.getString("otherResponse"));
		}

		if(jsonObject.has("languageResponse"))
		{
			consult.setLanguageResponse(jsonObject.getString("languageResponse"));
		}

		if(jsonObject.has("privacy"))
		{
			// Both sides are boxed to Integer, so the flag is true only for 1; 0, 2 or any other
			// number gives false. read_, resend and reply follow the same rule.
			consult.setPrivacy(ObjectUtils.equals(1, jsonObject.getInt("privacy")));
		}

		if(jsonObject.has("read_"))
		{
			consult.setRead(ObjectUtils.equals(1, jsonObject.getInt("read_")));
		}

		if(jsonObject.has("resend"))
		{
			consult.setResend(ObjectUtils.equals(1, jsonObject.getInt("resend")));
		}

		if(jsonObject.has("response"))
		{
			consult.setResponse(jsonObject.getString("response"));
		}

		if(jsonObject.has("reply"))
		{
			consult.setReply(ObjectUtils.equals(1, jsonObject.getInt("reply")));
		}

		if(jsonObject.has("dateResponse") &&
				Validator.isNotNull(jsonObject.getString("dateResponse")))
		{
			// Blank date strings are skipped by the isNotNull check. A non-blank string the format
			// cannot parse throws ParseException out of this method.
			consult.setDateResponse(dateFormat.parse(jsonObject.getString("dateResponse")));
		}

		if(jsonObject.has("layoutUuid") &&
				Validator.isNotNull(jsonObject.getString("layoutUuid")))
		{
			// The value stored is the map's entry for the JSON uuid, not the uuid itself. A uuid
			// missing from layoutsMap leaves layoutUuid unset.
			if(layoutsMap.containsKey(jsonObject.getString("layoutUuid")))
			{
				consult.setLayoutUuid(layoutsMap.get(jsonObject.getString("layoutUuid")));
			}
		}

		if(jsonObject.has("resendToTrace"))
		{
			consult.setResendToTrace(jsonObject.getString("resendToTrace"));
		}

		if(jsonObject.has("resendByTrace"))
		{
			consult.setResendByTrace(jsonObject.getString("resendByTrace"));
		}

		if(jsonObject.has("addressee"))
		{
			consult.setAddressee(jsonObject.getString("addressee"));
		}

		if(jsonObject.has("createDate") &&
				Validator.isNotNull(jsonObject.getString("createDate")))
		{
			consult.setCreateDate(dateFormat.parse(jsonObject.getString("createDate")));
		}

		if(jsonObject.has("modifiedDate") &&
				Validator.isNotNull(jsonObject.getString("modifiedDate")))
		{
			consult.setModifiedDate(dateFormat.parse(jsonObject.getString("modifiedDate")));
		}

		// With merge set, the record is stamped with the current company, scope group and user,
		// using the user's full name.
		if(merge)
		{
			consult.setCompanyId(themeDisplay.getCompanyId());
			consult.setGroupId(themeDisplay.getScopeGroupId());
			consult.setUserId(themeDisplay.getUserId());
			consult.setUserName(themeDisplay.getUser().getFullName());
		}

		return consult;
	}

	/**
	 * Overwrites the listed fields of the given consult and returns the same instance without
	 * persisting it. Missing parameters come back as an empty string (false for read), so they
	 * blank the field rather than keep its value. The editor is recorded by screen name, unlike
	 * the full name used when merging JSON.
	 */
	public static Consult getConsultFromRequest(
			ActionRequest actionRequest, ActionResponse actionResponse, Consult consult) {

		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String name = ParamUtil.getString(actionRequest, "name");

		String surname = ParamUtil.getString(actionRequest, "surname");

		String address = ParamUtil.getString(actionRequest, "address");

		String phone = ParamUtil.getString(actionRequest, "phone");

		String mobile = ParamUtil.getString(actionRequest, "mobile");

		String document = ParamUtil.getString(actionRequest, "document");

		String mail = ParamUtil.getString(actionRequest, "mail");

		String subject = ParamUtil.getString(actionRequest, "subject");

		String query = ParamUtil.getString(actionRequest, "query");

		String response = ParamUtil.getString(actionRequest, "response");

		boolean read = ParamUtil.getBoolean(actionRequest, "read");

		consult.setName(name);
		consult.setSurname(surname);
		consult.setAddress(address);
		consult.setPhone(phone);
		consult.setMobile(mobile);
		consult.setDocument(document);
		consult.setMail(mail);
		consult.setSubject(subject);
		consult.setQuery(query);
		consult.setResponse(response);
		consult.setRead(read);
		consult.setModifiedDate(new Date());
		consult.setUserId(themeDisplay.getUserId());
		consult.setUserName(themeDisplay.getUser().getScreenName());

		return consult;
	}

	/**
	 * Failures are logged by message and swallowed, so callers cannot tell whether the delete
	 * happened.
	 */
	public static void deleteConsult(long queryId)
	{
		try {
			ConsultLocalServiceUtil.deleteConsult(queryId);
		} catch (PortalException e) {
			log.error(e.getMessage());
		} catch (SystemException e) {
			log.error(e.getMessage());
		}
	}

	public static void readConsult(long queryId)
	{
		ConsultLocalServiceUtil.readConsult(queryId);
	}

	/**
	 * Collects the distinct pages referenced by the group's consults, in order of first
	 * appearance. Consults with a null or empty layoutUuid, or whose layout is not found in the
	 * group, add nothing.
	 */
	public static List<Layout> getLayoutsPages(long groupId)
	{
		List<Consult> consults = ConsultLocalServiceUtil.getConsultsByGroupId(groupId);

		List<Layout> layouts = new ArrayList<Layout>();

		for(Consult consult : consults)
		{
			if(consult.getLayoutUuid() != null && !consult.getLayoutUuid().equals(""))
			{
				Layout l = getLayoutByUuidAndGroupId(consult.getLayoutUuid(), consult.getCompanyId(), groupId);

				if(Validator.isNotNull(l)
						&& !layouts.contains(l))
				{
					layouts.add(l);
				}
			}
		}

		return layouts;
	}

	/**
	 * Same collection as above, but over a list the caller has already loaded, for example one
	 * returned by filterQueries.
	 */
	public static List<Layout> getLayoutsPages(long groupId, List<Consult> consults)
	{
		List<Layout> layouts = new ArrayList<Layout>();

		for(Consult consult : consults)
		{
			if(consult.getLayoutUuid() != null && !consult.getLayoutUuid().equals(""))
			{
				Layout l = getLayoutByUuidAndGroupId(consult.getLayoutUuid(), consult.getCompanyId(), groupId);

				if(Validator.isNotNull(l)
						&& !layouts.contains(l))
				{
					layouts.add(l);
				}
			}
		}

		return layouts;
	}

	/**
	 * Devuelve la primera página con ese uuid en la compañía que pertenece al grupo indicado, o null
	 */
	public static Layout getLayoutByUuidAndGroupId(
			String layoutUuid,long companyId, long groupId)
	{
		try
		{
			// The lookup spans the whole company, so the loop returns only the first layout whose
			// groupId matches. A SystemException is logged at debug level and ends in null.
			List<Layout> layouts = LayoutLocalServiceUtil.
					getLayoutsByUuidAndCompanyId(layoutUuid, companyId);

			for(Layout l : layouts)
			{
				// Both longs are boxed to Long and compared by value.
				if(ObjectUtils.equals(l.getGroupId(), groupId))
				{
					return l;
				}
			}
		} catch (SystemException e)
		{
			log.debug(e);
		}

		return null;
	}

	/**
	 * Keeps consults on the given page, or on any page when layoutUuid is blank. A blank reply
	 * keeps every such consult; "reply" keeps only replied ones; any other non-blank value, for
	 * example "pending", keeps only unreplied ones. Input order is preserved.
	 */
	public static List<Consult> filterQueries(
			List<Consult> queries, String layoutUuid, String reply)
	{
		List<Consult> results = new ArrayList<Consult>();

		for(Consult consult : queries)
		{
			boolean onPage = Validator.isNull(layoutUuid) || layoutUuid.equals(consult.getLayoutUuid());

			if(onPage && Validator.isNull(reply))
			{
				results.add(consult);
			}

			if(onPage && Validator.isNotNull(reply))
			{
				if(ObjectUtils.equals(reply, "reply"))
				{
					if(consult.getReply())
					{
						results.add(consult);
					}
				}
				else
				{
					if(!consult.getReply())
					{
						results.add(consult);
					}
				}
			}
		}

		return results;
	}
}
