/*
 * Runs the contact administration page: it lists, imports, edits, answers, deletes and exports the
 * consults of the current scope group. The render step puts the injected consult service on the
 * request for the view template. Action handlers either import consults from uploaded or posted
 * JSON, delete consults or mark them read, or update a consult and optionally answer it by storing
 * attachments and sending mail. The resource handler streams a CSV export. The edit handler and
 * the form it redirects to share the portlet session attribute "consult.jsp-consult": the handler
 * stores the rejected consult there when validation fails and clears it on success.
 */
package as.asac.contact.portlet;

import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalService;
import as.asac.contact.service.ConsultLocalServiceUtil;
import as.asac.contact.util.ContactAdminUtil;
import as.asac.contact.util.MailUtil;
import as.asac.contact.validators.ValidateContact;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.model.DLFolderConstants;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.portlet.PortletResponseUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringBundler;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Contact Admin Portlet
 */
@Component(immediate = true, property = {
		"com.liferay.portlet.add-default-resource=true",
		"com.liferay.portlet.display-category=category.hidden",
		"com.liferay.portlet.instanceable=false",
		"com.liferay.portlet.preferences-owned-by-group=true",
		"com.liferay.portlet.preferences-unique-per-layout=false",
		"com.liferay.portlet.private-request-attributes=false",
		"com.liferay.portlet.private-session-attributes=false",
		"com.liferay.portlet.render-weight=50",
		"com.liferay.portlet.use-default-template=true",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.css-class-wrapper=adminportlet-portlet",
		"javax.portlet.display-name=Formulario de contacto",
		"javax.portlet.expiration-cache=0",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/adminportlet/view.jsp",
		"javax.portlet.init-param.config-template=/adminportlet/config.jsp",
		"javax.portlet.name=contactadmin",
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.supports.mime-type=text/html",
		"javax.portlet.version=3.0" }, service = Portlet.class)
public class ContactAdminPortlet extends MVCPortlet {

	/**
	 * Render function.
	 */
	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		// The view template reads the service under the key "consultLocalService", so it must be
		// set before super.render dispatches to the JSP.
		renderRequest.setAttribute("consultLocalService", getConsultLocalService());

		super.render(renderRequest, renderResponse);
	}

	/**
	 * import contacts function.
	 */
	@ProcessAction(name = "importConsults")
	public void importConsults(ActionRequest actionRequest, ActionResponse actionResponse)
			throws IOException, PortletException {

		log.debug("importConsults");

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		// The multipart wrapper is needed to reach the uploaded "jsonFile" and the "attached" file
		// name; the plain action request does not expose uploaded files.
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);
		String portletId = (String) actionRequest.getAttribute(WebKeys.PORTLET_ID);

		// A missing parameter gives 0, which Validator treats as null, so no per-record group
		// filter is applied below.
		long groupId = ParamUtil.getLong(actionRequest, "groupId");
		boolean delete = ParamUtil.getBoolean(actionRequest, "delete");
		String json = ParamUtil.getString(actionRequest, "json");
		String layoutsMapping = ParamUtil.getString(actionRequest, "layoutsMapping");
		String entity = ParamUtil.getString(actionRequest, "entity");
		String dateFormat = ParamUtil.getString(actionRequest, "dateFormat");
		String sourceFileName = uploadRequest.getFileName("attached");

		if (log.isDebugEnabled()) {
			log.debug("groupId: " + groupId);
			log.debug("layoutsMapping: " + layoutsMapping);
			log.debug("delete: " + delete);
			log.debug("json: " + json);
			log.debug("entity: " + entity);
			log.debug("dateFormat: " + dateFormat);
			log.debug("sourceFileName: " + sourceFileName);
		}

		// Maps layout UUIDs named in the imported data to the UUIDs of the matching pages in the
		// current scope group, and is handed to ContactAdminUtil.getConsultByJSONObject for each
		// record.
		Map<String, String> layoutsMap = new HashMap<>();

		if (Validator.isNotNull(layoutsMapping)) {
			// Each line has the form "uuid|friendlyURL"; for example "abc|/contacto" maps abc to
			// the UUID of the scope group's page at /contacto. A line with fewer than two parts,
			// or a URL with no page, throws inside the try, and only that line is skipped.
			String[] lines = StringUtil.split(layoutsMapping, "\n");

			for (String line : lines) {
				try {
					String[] info = StringUtil.split(line, "|");

					String layoutUuid = info[0];
					String friendlyURL = info[1];

					Layout layout = LayoutLocalServiceUtil.fetchLayoutByFriendlyURL(themeDisplay.getScopeGroupId(),
							false, friendlyURL);

					if (Validator.isNotNull(layoutUuid)) {
						layoutsMap.put(layoutUuid, layout.getUuid());
					}
				} catch (Exception e) {
				}
			}
		}

		try {

			// The pattern comes from the request and is used to parse the dates inside the
			// records; a ParseException discards only the record that caused it.
			DateFormat format = DateFormatFactoryUtil.getSimpleDateFormat(dateFormat);

			File jsonFile = uploadRequest.getFile("jsonFile");

			// A non-empty uploaded file takes precedence over the "json" text parameter, and any
			// text before the first '{' is cut off so parsing starts at the object.
			if (Validator.isNotNull(jsonFile) && jsonFile.length() > 0) {
				json = FileUtils.readFileToString(jsonFile);
				int i = json.indexOf("{");
				json = json.substring(i);

				log.debug(json);
			}

			JSONObject jsonObject = JSONFactoryUtil.createJSONObject(json);
			// The request's "entity" value names the top-level key whose array holds the records.
			JSONArray jsonArray = jsonObject.getJSONArray(entity);

			int count = 0;
			int total = jsonArray.length();

			// Deletion runs only after the payload has parsed, so malformed JSON leaves the
			// existing consults in place. It targets the scope group, not the groupId parameter.
			if (delete) {
				ConsultLocalServiceUtil.deleteAllByGroupId(themeDisplay.getScopeGroupId());
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject consultObject = jsonArray.getJSONObject(i);

				// With a non-zero groupId, only records whose own "groupId" equals it are
				// imported; for example, with groupId 20 a record carrying 30 is skipped.
				if (Validator.isNotNull(groupId) && !ObjectUtils.equals(consultObject.getLong("groupId"), groupId)) {
					continue;
				}

				try {
					Consult consult = ContactAdminUtil.getConsultByJSONObject(consultObject, layoutsMap, format,
							themeDisplay, portletId, true);

					// The counter supplies a new primary key for every record, so importing the
					// same file twice without delete stores two copies of each consult.
					consult.setConsultId(CounterLocalServiceUtil.increment(Consult.class.getName()));

					ConsultLocalServiceUtil.addConsult(consult);

					log.debug("consult: {name: " + consult.getName() + ", surmame: " + consult.getSurname()
							+ ", reply: " + consult.getReply() + "}(" + count + " de " + total + ")");
				} catch (ParseException e) {
					log.error(e);
				}
			}

			log.debug(jsonObject);
		} catch (JSONException e) {
			// A JSON parse failure is reported to the view through the "admin-import-error"
			// session key; IOException from reading the upload is not caught here.
			log.error(e);
			SessionErrors.add(actionRequest, "admin-import-error");
		}

	}

	/**
	 * Delete contact function.
	 */
	@ProcessAction(name = "deleteConsult")
	public void deleteConsult(ActionRequest actionRequest, ActionResponse actionResponse)
			throws IOException, PortletException {

		log.debug("deleteConsult");

		long consultId = ParamUtil.getLong(actionRequest, "consultId");
		String redirect = ParamUtil.getString(actionRequest, "redirect");

		/* delete contact */
		ContactAdminUtil.deleteConsult(consultId);

		// The target URL comes from the request and is followed after the consult is removed.
		actionResponse.sendRedirect(redirect);
	}

	/**
	 * edit contact function.
	 */
	@ProcessAction(name = "editConsult")
	public void editConsult(ActionRequest actionRequest, ActionResponse actionResponse)
			throws IOException, PortletException {

		log.debug("editConsult");

		PortletPreferences preferences = actionRequest.getPreferences();
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(actionRequest);

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// Group, user and locale come from the theme display rather than from parameters, so
		// stored files belong to the current scope group and user.
		long groupId = themeDisplay.getScopeGroupId();
		long userId = themeDisplay.getUserId();
		Locale locale = themeDisplay.getLocale();

		String portletId = (String) actionRequest.getAttribute(WebKeys.PORTLET_ID);

		// "update" saves the edited fields. "send" also stores attachments, marks the consult
		// answered and mails it. Any other value does nothing and sends no redirect.
		String cmd = ParamUtil.getString(actionRequest, "cmd");
		long consultId = ParamUtil.getLong(actionRequest, "consultId");
		String redirect = ParamUtil.getString(actionRequest, "redirect");
		String redirectForm = ParamUtil.getString(actionRequest, "redirectForm");

		List<String> errors;

		log.debug("CMD:" + cmd);

		/* update contact */
		try {

			if (cmd.equals("update")) {
				log.debug("UPDATE REGISTER");
				// An unknown consultId makes getConsult throw PortalException, which the catch at
				// the end only logs.
				Consult consult = ConsultLocalServiceUtil.getConsult(consultId);

				consult = ContactAdminUtil.getConsultFromRequest(actionRequest, actionResponse, consult);

				// An empty list means the edited consult passed validation; both commands use the
				// same call.
				errors = ValidateContact.validate(preferences, consult, "", false, locale, "", httpServletRequest);

				if (errors.size() <= 0) {
					// Clearing the session copy on success, and storing it on failure, lets the
					// form at redirectForm read back the values that were rejected.
					actionRequest.getPortletSession().setAttribute("consult.jsp-consult", null);
					ConsultLocalServiceUtil.updateConsult(consult);

					actionResponse.sendRedirect(redirect);
				} else {
					for (String error : errors) {
						SessionErrors.add(actionRequest, error);
						log.error(error);
					}

					actionRequest.getPortletSession().setAttribute("consult.jsp-consult", consult);
					actionResponse.sendRedirect(redirectForm);
				}

			}
			
			/* send mail */
			if (cmd.equals("send")) {
				String urlBase = themeDisplay.getPortalURL();
				log.debug("SEND");
				Consult consult = ConsultLocalServiceUtil.getConsult(consultId);

				consult = ContactAdminUtil.getConsultFromRequest(actionRequest, actionResponse, consult);

				errors = ValidateContact.validate(preferences, consult, "", false, locale, "", httpServletRequest);

				if (errors.size() <= 0) {
					actionRequest.getPortletSession().setAttribute("consult.jsp-consult", null);

					UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);

					// Used to stamp stored file names. For example, "informe.pdf" becomes
					// "informe-<yyyyMMddHHmmss>.pdf". A name without a dot such as "notas" becomes
					// "notas-<stamp>." because the part after the last dot is empty.
					DateFormat format = DateFormatFactoryUtil.getSimpleDateFormat("yyyyMMddHHmmss", locale);
					String[] attacheds = { "attached1", "attached2", "attached3" };
					File file = null;
					// Entries are added to fileEntryIds and files together, and only when a stored
					// entry's content could be read back. files maps each temporary copy to the
					// name the user uploaded, for the mail.
					long[] fileEntryIds = new long[0];
					Map<File, String> files = new HashMap<File, String>();

					// Up to three upload fields are checked in turn; a slot that is empty or
					// throws is skipped without affecting the others.
					for (int i = 0; i < attacheds.length; i++) {
						if (Validator.isNotNull(uploadRequest.getFile(attacheds[i]))) {
							file = uploadRequest.getFile(attacheds[i]);
							String sourceFileName = uploadRequest.getFileName(attacheds[i]);
							log.debug("sourceFileName: " + sourceFileName);
							if (Validator.isNotNull(sourceFileName)) {
								try {

									if (!ObjectUtils.equals(sourceFileName, "")
											&& !ObjectUtils.equals(sourceFileName, null)) {

										String mimeType = MimeTypesUtil.getContentType(file);
										
										String fileName = StringUtils.substringBeforeLast(sourceFileName, ".");
										fileName = fileName + "-" + format.format(new Date()) + "."
												+ StringUtils.substringAfterLast(sourceFileName, ".");
										String title = fileName;

										log.debug("title: " + title);

										log.debug("mimeType:  " + mimeType);

										// Stored attachments get group permissions but no guest
										// permissions.
										ServiceContext serviceContext = new ServiceContext();
										serviceContext.setAddGroupPermissions(true);
										serviceContext.setAddGuestPermissions(false);

										byte[] bytesArray = Files.readAllBytes(Paths.get(file.getPath()));

										// The repository is keyed by group and portlet, and the
										// folder by the consult's layout UUID under the root
										// folder. Later files of the same request reuse the
										// existing repository and folder.
										Repository repo = PortletFileRepositoryUtil.addPortletRepository(groupId,
												portletId, serviceContext);
										Folder carpeta = PortletFileRepositoryUtil.addPortletFolder(userId,
												repo.getRepositoryId(), DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, consult.getLayoutUuid(), serviceContext);
										FileEntry fileEntry = PortletFileRepositoryUtil.addPortletFileEntry(groupId,
												userId, Consult.class.getName(),
												ClassNameLocalServiceUtil.getClassNameId(Consult.class.getName()),
												portletId, carpeta.getFolderId(), bytesArray, title, mimeType, false);

										// The stored content is read back and copied to a
										// temporary file, so the mail carries the repository copy
										// of each attachment.
										InputStream inputStream = DLFileEntryLocalServiceUtil.getFileAsStream(
												fileEntry.getFileEntryId(), fileEntry.getVersion());

										if (Validator.isNotNull(inputStream)) {
											File fileBBDD = FileUtil.createTempFile(inputStream);
											files.put(fileBBDD, sourceFileName);
											fileEntryIds = ArrayUtil.append(fileEntryIds, fileEntry.getFileEntryId());
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// The IDs are saved as a comma-joined string, for example {101, 205} becomes
					// "101,205". When nothing was stored, the consult keeps its previous attached
					// value.
					if (!ArrayUtil.isEmpty(fileEntryIds)) {
						consult.setAttached(StringUtil.merge(fileEntryIds));
					}

					// Marking the consult answered and stamping the response time happen only on
					// the "send" path.
					consult.setReply(true);
					consult.setDateResponse(new Date());

					ConsultLocalServiceUtil.updateConsult(consult);

					// In the action phase sendRedirect only records the target, so the mail below
					// is still sent within this request.
					actionResponse.sendRedirect(redirect);

					/* Send mail */
					MailUtil.mailSend(consult, files, preferences, urlBase, locale, httpServletRequest);
				} else {
					for (String error : errors) {
						SessionErrors.add(actionRequest, error);
					}

					actionRequest.getPortletSession().setAttribute("consult.jsp-consult", consult);
					actionResponse.sendRedirect(redirectForm);
				}
			}
		} catch (SystemException e) {
			// Service errors are only logged, and in that case no redirect is sent.
			log.error(e.getMessage());
		} catch (PortalException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * actions function.
	 */
	@ProcessAction(name = "actionsQueries")
	public void actionsQueries(ActionRequest actionRequest, ActionResponse actionResponse)
			throws IOException, PortletException {
		log.debug("actionsQueries");

		// "delete" removes and "read" marks each selected consult; any other value leaves
		// everything unchanged.
		String cmd = ParamUtil.getString(actionRequest, "cmd");

		log.debug("CMD: " + cmd);
		log.debug("entryIds: " + ParamUtil.getString(actionRequest, "entryIds"));

		// With no selection the array is empty, so neither loop runs.
		long[] entryIds = ParamUtil.getLongValues(actionRequest, "entryIds");

		if (cmd.equals("delete")) {

			for (long entryId : entryIds) {
				ContactAdminUtil.deleteConsult(entryId);
			}
		}

		if (cmd.equals("read")) {

			for (long entryId : entryIds) {
				ContactAdminUtil.readConsult(entryId);
			}
		}

	}

	/**
	 * Server resource function
	 */
	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException, PortletException {
		String resourceId = resourceRequest.getResourceID();
		log.debug("resourceId: " + resourceId);

		// Only the "export" resource ID produces output; other IDs leave the response empty.
		if (ObjectUtils.equals(resourceId, "export")) {

			export(resourceRequest, resourceResponse);
		}
	}

	/**
	 * Exports the scope group's consults as a CSV file.
	 */
	private void export(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException {

		final String CSV_SEPARATOR = ";";
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Locale locale = themeDisplay.getLocale();
		// Dates appear as day-month-year and hours:minutes in the user's locale and time zone.
		DateFormat format = DateFormatFactoryUtil.getSimpleDateFormat("dd-MM-yyyy HH:mm", locale);
		format.setTimeZone(themeDisplay.getTimeZone());

		// This becomes the download name unless a selected layout is found in the scope group.
		String name = "Consultas";
		String selectedLayout = ParamUtil.getString(resourceRequest, "selectedLayout");

		// The reply filter is passed through as text and only takes effect when a layout is
		// selected.
		String reply = ParamUtil.getString(resourceRequest, "reply", "");
		
		List<Consult> queries = ConsultLocalServiceUtil.getConsultsByGroupId(themeDisplay.getScopeGroupId());

		// The header order matches the column order written for each row below, and every label
		// except "D.N.I." is localized.
		String[] columnNames = { LanguageUtil.get(locale, "first-name"), LanguageUtil.get(locale, "last-name"),
				LanguageUtil.get(locale, "subject"), "D.N.I.", LanguageUtil.get(locale, "street-address"),
				LanguageUtil.get(locale, "phone"), LanguageUtil.get(locale, "cell"), LanguageUtil.get(locale, "post"),
				LanguageUtil.get(locale, "email"), LanguageUtil.get(locale, "post-date")

		};

		/* filter by selected layout */
		if (Validator.isNotNull(selectedLayout)) {

			// Filtering is done in memory on the group's full list.
			queries = ContactAdminUtil.filterQueries(queries, selectedLayout, reply);

			try {

				// Layouts sharing a UUID can exist in several groups of the company; the first one
				// in the current scope group supplies its localized name for the file.
				for (Layout l : LayoutLocalServiceUtil.getLayoutsByUuidAndCompanyId(selectedLayout,
						themeDisplay.getCompanyId())) {
					if (ObjectUtils.equals(l.getGroupId(), themeDisplay.getScopeGroupId())) {
						name = l.getName(themeDisplay.getLocale());
						break;
					}
				}
			} catch (SystemException e) {
				e.printStackTrace();
			}

		}

		log.debug("name: " + name);

		StringBundler sb = new StringBundler();

		// Each value and each separator is a separate StringBundler entry, so moving the index
		// back by one drops exactly the trailing ";".
		for (String columnName : columnNames) {
			sb.append(getCSVFormattedValue(columnName));
			sb.append(CSV_SEPARATOR);
		}
		// Eliminar el último ;
		sb.setIndex(sb.index() - 1);

		sb.append('\n');

		// String.valueOf writes a null field as the text "null" rather than an empty cell.
		for (Consult con : queries) {
		
			// nombre;apellidos;asunto;N.I.F.;direccion;telefono;movil;consulta;correo;fecha;
			sb.append(getCSVFormattedValue(String.valueOf(con.getName())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getSurname())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getSubject())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getDocument())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getAddress())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getPhone())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getMobile())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getQuery())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(String.valueOf(con.getMail())));
			sb.append(CSV_SEPARATOR);
			sb.append(getCSVFormattedValue(format.format(con.getCreateDate())));
			sb.append(CSV_SEPARATOR);
		
			// Eliminar el último ;
			sb.setIndex(sb.index() - 1);
			sb.append('\n');
		}

		String fileName = name + ".csv";
		byte[] bytes = sb.toString().getBytes();
		String contentType = "application/text";

		// The download name is the layout name or "Consultas" with ".csv" appended.
		PortletResponseUtil.sendFile(resourceRequest, resourceResponse, fileName, bytes, contentType);

	}

	/**
	 * Wraps a value in double quotes for CSV, doubling any quotes inside it.
	 */
	private String getCSVFormattedValue(String value) {
		// For example, He said "hi" becomes "He said ""hi""", so quotes and ";" inside a value do
		// not split the column. The capacity of 3 matches the three appends.
		StringBundler sb = new StringBundler(3);
		sb.append('"');
		sb.append(StringUtil.replace(value, '"', "\"\""));
		sb.append('"');

		return sb.toString();
	}

	private static Log log = LogFactoryUtil.getLog(ContactAdminPortlet.class);

	// Returns the service reference that render exposes to the view.
	public ConsultLocalService getConsultLocalService() {
		return _consultLocalService;
	}

	// Set by the OSGi component runtime; volatile so request threads see the reference set at
	// activation.
	@Reference
	private volatile ConsultLocalService _consultLocalService;

}
