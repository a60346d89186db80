/*
 * Handles a public contact form as a Liferay MVC portlet: a submitted form becomes a Consult
 * record, which is validated, mailed to staff and the sender, and persisted. addContact reads the
 * portlet preferences and request parameters, builds the Consult, runs cleanup and validation, and
 * on success stores any upload, calls mailSend once per distinct staff address plus once for the
 * sender, saves the record and redirects. mailSend renders a Velocity mail template filled from
 * preferences and the Consult. render exposes the OSGi-injected ConsultLocalService to the JSPs,
 * and serveResource serves the captcha image.
 */
package as.asac.contact.portlet;

import as.asac.contact.model.Consult;
import as.asac.contact.service.ConsultLocalService;
import as.asac.contact.service.ConsultLocalServiceUtil;
import as.asac.contact.util.ContactUtil;
import as.asac.contact.validators.ValidateContact;

import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.model.DLFolderConstants;
import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Repository;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.portletfilerepository.PortletFileRepositoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.template.StringTemplateResource;
import com.liferay.portal.kernel.template.Template;
import com.liferay.portal.kernel.template.TemplateConstants;
import com.liferay.portal.kernel.template.TemplateManagerUtil;
import com.liferay.portal.kernel.template.TemplateResource;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.StringUtil_IW;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.Validator_IW;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Registers the class as the OSGi portlet named contactweb with its view and configuration JSPs;
 * instanceable=false allows only one instance of it per page.
 */
@Component(
        immediate = true,
        property = {
                "com.liferay.portlet.display-category=Asac",
                "com.liferay.portlet.instanceable=false",
                "com.liferay.portlet.header-portlet-css=/css/main.css",
                "com.liferay.portlet.css-class-wrapper=contact-portlet",
                "javax.portlet.init-param.template-path=/",
                "javax.portlet.init-param.view-template=/contactportlet/view.jsp",
                "javax.portlet.init-param.config-template=/contactportlet/config.jsp",
                "javax.portlet.name=contactweb",
                "javax.portlet.resource-bundle=content.Language",
                "javax.portlet.security-role-ref=power-user,user",
                "javax.portlet.version=3.0"
        },
        service = Portlet.class
)

public class ContactWebPortlet extends MVCPortlet {

    @Override
    public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
        // Set on every render so the view JSP can reach the injected service without its own
        // lookup.
        renderRequest.setAttribute("consultLocalService", getConsultLocalService());
        super.render(renderRequest, renderResponse);
    }

    // Runs the whole submission in one action; nothing is saved or mailed unless validation and
    // the optional captcha check produce no errors.
    @ProcessAction(name = "addContact")
    public void addContact(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
        ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
        long groupId=themeDisplay.getScopeGroupId();
        long companyId=themeDisplay.getCompanyId();
        long userId = themeDisplay.getUserId();
        String layoutUuid=themeDisplay.getLayout().getUuid();
        User user=themeDisplay.getUser();
        String userName=user.getScreenName();
        String urlBase=themeDisplay.getPortalURL();
        Locale locale = actionRequest.getLocale();
        PortletConfig portletConfig= (PortletConfig)actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
        String portletId=(String)actionRequest.getAttribute(WebKeys.PORTLET_ID);

        // The 14-digit timestamp is rendered in the user's time zone and is used only to make
        // stored upload names unique.
        DateFormat format =  DateFormatFactoryUtil.getSimpleDateFormat("yyyyMMddHHmmss", locale);
        format.setTimeZone(themeDisplay.getTimeZone());

        HttpServletRequest httpServletRequest=PortalUtil.getHttpServletRequest(actionRequest);

        PortletPreferences preferences = actionRequest.getPreferences();
        // Missing preference counts as true; the flag goes to the validator together with the
        // repeated mail field.
        boolean confirmationMail=GetterUtil.getBoolean(preferences.getValue("confirmation-mail", "true"),true);

        boolean captcha = GetterUtil.getBoolean(preferences.getValue("captcha", "false"));

        // Picks the localized subject preference for the current language; when it is set it
        // overrides the subject typed by the user.
        String xmlValuesSubject = LocalizationUtil.getLocalizationXmlFromPreferences(preferences, actionRequest, "subjectPreference");

        String defaultValueSubject = LocalizationUtil.getLocalization(xmlValuesSubject, themeDisplay.getLanguageId());

        String mailto=preferences.getValue("mailto","");

        int type= ParamUtil.getInteger(actionRequest,"type");
        // extractText drops any HTML markup, so each stored text field holds plain text only.
        String name = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "name"));
        String surname = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "surname"));
        String document = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "document"));
        String phone = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "phone"));
        String mobile = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "mobile"));
        String address = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "address"));
        String mail = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "mail"));
        String repeatMail = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "repeat-mail"));
        String subject = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "subject"));
        String query = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "query"));
        Boolean privacy=ParamUtil.getBoolean(actionRequest, "privacy");
        String renderUrl=HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "renderUrl"));

        String userAttached = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "userAttached"));
        String number = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "number"));
        String floorGate = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "floorgate"));
        String location = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "location"));
        String cp = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "cp"));
        String province = HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "province"));
        int typeResponse=ParamUtil.getInteger(actionRequest,"type-response");
        String dataResponse=HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "data-response"));
        String languageResponse=HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "language-response"));
        String enterprise=HtmlParserUtil.extractText(ParamUtil.getString(actionRequest, "enterprise"));
        // A multi-valued field; the selected values are merged into one comma-separated string
        // before being stored.
        String[] categorization = ParamUtil.getStringValues(actionRequest,"categorization");
        String categorizationStr=HtmlParserUtil.extractText(StringUtil.merge(categorization));


        // The query is escaped on top of the tag stripping, so characters such as < or & are
        // stored as HTML entities.
        query=HtmlUtil.escape(query);

        // The counter gives the primary key, and createConsult only builds the object in memory;
        // it is persisted at addConsult, and only when no errors were found.
        Consult consult = ConsultLocalServiceUtil.createConsult(CounterLocalServiceUtil.increment());
        consult.setType(type);
        consult.setName(name);
        consult.setSurname(surname);
        consult.setDocument(document);
        consult.setPhone(phone);
        consult.setMobile(mobile);
        consult.setAddress(address);
        consult.setNumber(number);
        consult.setFloorGate(floorGate);
        consult.setUserAttached(userAttached);
        consult.setLocation(location);
        consult.setCp(cp);
        consult.setProvince(province);
        consult.setMail(mail);
        consult.setLayoutUuid(layoutUuid);
        consult.setEnterprise(enterprise);
        consult.setCategorization(categorizationStr);
        consult.setTypeResponse(typeResponse);
        consult.setDataResponse(dataResponse);
        // An empty requested response language falls back to the page locale, for example es_ES.
        if (Validator.isNull(languageResponse)){ languageResponse=themeDisplay.getLocale().toString(); }
        consult.setLanguageResponse(languageResponse);
        // A non-blank configured subject wins; otherwise the subject sent in the form is used.
        if (Validator.isNotNull(defaultValueSubject) && !defaultValueSubject.equalsIgnoreCase("")){
            consult.setSubject(defaultValueSubject);
        }else{
            consult.setSubject(subject);
        }

        consult.setQuery(query);
        consult.setPrivacy(privacy);

        // New records start unread with no response, and their create and modified dates are both
        // the submission time.
        consult.setRead(false);
        consult.setResponse(null);
        consult.setCreateDate(new Date());
        consult.setModifiedDate(new Date());
        consult.setCompanyId(companyId);
        consult.setGroupId(groupId);
        consult.setUserId(userId);
        consult.setUserName(userName);
        if (_log.isDebugEnabled()){
            _log.debug("privacy: "+ privacy);
        }

        // The preference defaults to "true" when absent, so the site prefix is built unless it is
        // explicitly turned off.
        boolean language=GetterUtil.getBoolean(preferences.getValue("language","true"),false);
        String organizationFriendlyURL="";
        if (language){
            // Takes the last path segment of the site's friendly URL and adds a dash, for example
            // "/acme" becomes "acme", then "acme-"; the result stays empty when the flag is off.
            organizationFriendlyURL=GroupLocalServiceUtil.getGroup(themeDisplay.getScopeGroupId()).getFriendlyURL();
            organizationFriendlyURL=StringUtil.extractLast(organizationFriendlyURL,"/");
            organizationFriendlyURL=(organizationFriendlyURL + "-");
        }
        // Cleanup runs before validation so the validator sees the adjusted Consult, and the
        // returned object replaces the local reference.
        consult= ContactUtil.cleanDefaults(preferences,consult,locale,organizationFriendlyURL,portletConfig);
        // The returned list must be mutable, because captcha errors are appended to it below.
        List<String> errors=ValidateContact.validate(preferences, consult,repeatMail,confirmationMail,locale,organizationFriendlyURL,httpServletRequest);

        if (captcha) {
            errors.addAll(ContactUtil.checkCaptcha(actionRequest));
        }

        // Each error key is logged and added to SessionErrors, and the partly filled Consult and
        // repeat mail are set as request attributes; no redirect is sent on this path.
        if (errors.size()>0){
            for (String error:errors){
                _log.info("error: "+ error);
                SessionErrors.add(actionRequest, error);
            }
            actionRequest.setAttribute("contact", consult);
            actionRequest.setAttribute("repeatMail", repeatMail);
        }else{
            // The file has to be read through the upload wrapper, because the action request alone
            // does not expose multipart file parts.
            UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);
            String sourceFileName = uploadRequest.getFileName("userAttached");
            File file = uploadRequest.getFile("userAttached");

            // A missing or zero-length upload is skipped, and then userAttached keeps the text
            // value read from the form.
            if (Validator.isNotNull(file) && (file.length() > 0)){
                try {
                    if (!ObjectUtils.equals(sourceFileName, "") && !ObjectUtils.equals(sourceFileName, null)){
                        String mimeType = MimeTypesUtil.getContentType(file);

                        String fileName = StringUtils.substringBeforeLast(sourceFileName, ".");
                        // Inserts the timestamp before the extension, so "report.pdf" becomes
                        // "report-" plus 14 digits plus ".pdf"; a name with no dot keeps its whole
                        // text and ends in a bare dot.
                        fileName = fileName+ "-" + format.format(new Date()) + "." + StringUtils.substringAfterLast(sourceFileName, ".");
                        String title = fileName;
                        ServiceContext serviceContext = new ServiceContext();
                        // Group members get permissions on the stored file and guests do not.
                        serviceContext.setAddGroupPermissions(true);
                        serviceContext.setAddGuestPermissions(false);

                        Repository repo = PortletFileRepositoryUtil.addPortletRepository(groupId, portletId, serviceContext);
                        // The folder is named after the page's layout UUID under the repository
                        // root, so uploads from one page share a folder.
                        Folder carpeta = PortletFileRepositoryUtil.addPortletFolder(userId, repo.getRepositoryId(), DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, layoutUuid, serviceContext);
                        byte[] bytesArray = Files.readAllBytes(Paths.get(file.getPath()));
                        FileEntry fileEntry = PortletFileRepositoryUtil.addPortletFileEntry(groupId, userId, Consult.class.getName(), ClassNameLocalServiceUtil.getClassNameId(Consult.class.getName()), portletId, carpeta.getFolderId(),bytesArray,title,mimeType,false);
                        // After a successful store, userAttached holds the file entry id instead
                        // of the submitted value.
                        consult.setUserAttached(String.valueOf(fileEntry.getFileEntryId()));
                    }

                } catch (Exception e) {
                    // Any storage failure is only printed; the submission still goes on to mail
                    // and save without the file id.
                    e.printStackTrace();
                }
            }

            // Removes duplicates from the comma-separated mailto preference, so "a@x,b@x,a@x"
            // yields two admin mails, one to a@x and one to b@x.
            String[] addressee=new String[0];
            String[] mailsTo= StringUtil.split(mailto);

            for (String to:mailsTo){
                if (!ArrayUtil.contains(addressee,to)){
                    addressee= ArrayUtil.append(addressee,to);
                }
            }

            for (String addresse : addressee) {
                // The boolean result is ignored, so a failed mail never stops the record from
                // being saved.
                this.mailSend(consult,"admin",preferences,addresse,urlBase,locale,httpServletRequest);
            }

            if (Validator.isNotNull(consult.getMail())) {
                // mailto is passed only to fill the argument; for the client type mailSend
                // replaces the recipient with the Consult's own mail.
                this.mailSend(consult, "client", preferences, mailto, urlBase, locale,httpServletRequest);
            }

            // The de-duplicated list is stored comma-joined, so the record shows which addresses
            // were notified.
            consult.setAddressee(StringUtil.merge(addressee));

            // Persisting happens after the mails are sent, so mail failures cannot stop the
            // insert.
            ConsultLocalServiceUtil.addConsult(consult);

            // A redirect that escapeRedirect refuses comes back empty, and then no redirect is
            // sent.
            String redirect = PortalUtil.escapeRedirect(renderUrl);

            if (Validator.isNotNull(redirect)) {
                actionResponse.sendRedirect(redirect);
            }
        }
    }

    // Renders one mail and sends it, returning true only when both rendering and sending succeed;
    // recipientType must be "admin" or "client", and any other value gives an empty subject and an
    // unreplaced $body.
    private boolean mailSend(Consult consult,String recipientType,PortletPreferences preferences,String sendTo,String urlBase,Locale locale,HttpServletRequest httpServletRequest){

        String templateName="simple.vm";

        String CTE_MAIL_FROM=preferences.getValue("mailfrom","");
        String CTE_URL=preferences.getValue("domain","");
        String CTE_TITULO=preferences.getValue("title","");

        String imageHeader=preferences.getValue("image-header","");
        String imageFoot=preferences.getValue("image-foot","");
        String css=preferences.getValue("css","");

        String bodyAdmin= preferences.getValue("body-admin","");
        String bodyClient= preferences.getValue("body-client","");

        boolean isHtml =true;

        String to = sendTo;
        String subject ="";
        String body ="";
        String templateContent = "";

        try {
            // The template is a classpath resource; if reading fails the content stays empty and
            // the mail body renders empty.
            templateContent = StringUtil.read(ContactWebPortlet.class.getClassLoader(), "templates_mail/" + templateName);
        } catch (Error | IOException e) {
            _log.error(e);
        }

        if(ObjectUtils.equals(recipientType,"admin")){
            // The body preference is substituted before Velocity parses the text, so a body
            // preference may itself use the variables put below.
            templateContent=templateContent.replace("$body", bodyAdmin);
        }
        if(ObjectUtils.equals(recipientType,"client")){
            templateContent=templateContent.replace("$body", bodyClient);
        }

        // The template is built from the prepared string each call, not loaded by name.
        TemplateResource templateResource = new StringTemplateResource("t", templateContent);
        try {
            Template template = TemplateManagerUtil.getTemplate(TemplateConstants.LANG_TYPE_VM, templateResource, false);
            template.put("title", CTE_TITULO);
            template.put("url", CTE_URL);

            if (Validator.isNotNull(imageHeader)) {
                // A set image preference becomes a full URL: the portal URL, then "/documents/",
                // the Consult's group id, a slash and the preference value; an empty one is passed
                // through unchanged.
                template.put("imageHeader",urlBase+ "/documents/" + consult.getGroupId() +"/"+ imageHeader);
            }else{ template.put("imageHeader", imageHeader); }

            if (Validator.isNotNull(imageFoot)) {
                template.put("imageFoot",urlBase+ "/documents/" + consult.getGroupId() +"/"+ imageFoot);
            } else{ template.put("imageFoot", imageFoot); }

            // Utility wrappers, services, the locale and the request are exposed so templates can
            // format values and resolve category and vocabulary names.
            template.put("validator", Validator_IW.getInstance());
            template.put("languageUtil", LanguageUtil.getLanguage());
            template.put("stringUtil", StringUtil_IW.getInstance());
            template.put("locale",locale);
            template.put("assetCategoryService",AssetCategoryLocalServiceUtil.getService());
            template.put("assetVocabularyService",AssetVocabularyLocalServiceUtil.getService());
            template.put("request",httpServletRequest);
            template.put("css",css);

            if(ObjectUtils.equals(recipientType,"admin")){
                subject = CTE_TITULO + " :: "+ LanguageUtil.get(httpServletRequest,"email-subject-admin");
                // Only the admin mail gets the Consult object as "contact"; the client template
                // has no access to the submitted data.
                template.put("contact", consult);
            }

            if(ObjectUtils.equals(recipientType,"client")){
                // The client mail always goes to the submitter's address, ignoring sendTo.
                to = consult.getMail();
                subject = CTE_TITULO + " :: "+ LanguageUtil.get(httpServletRequest,"email-subject-client");
            }

            StringWriter stringWriter = new StringWriter();
            template.processTemplate(stringWriter);
            body = stringWriter.toString();
        }catch (Exception ex){
            _log.error(ex.getMessage());
            // A rendering failure logs only the message and sends nothing.
            return false;
        }
        _log.debug(body);
        _log.debug("subject: " + subject);
        _log.debug("CTE_MAIL_FROM: " + CTE_MAIL_FROM);
        _log.debug("to: " + to);

        try {
            // B-encoding in UTF-8 lets a sender value with non-ASCII display text survive in the
            // header; ASCII text is left unchanged.
            InternetAddress mailfrom = new InternetAddress(MimeUtility.encodeText(CTE_MAIL_FROM, "UTF-8", "B"));
            // An address that fails to parse throws here and ends in the catch below with false.
            InternetAddress mailto = new InternetAddress(to);

            MailMessage mailMessage=new MailMessage();
            mailMessage.setSubject(subject);
            mailMessage.setBody(body);
            mailMessage.setFrom(mailfrom);
            mailMessage.setTo(mailto);
            mailMessage.setHTMLFormat(isHtml);

            MailServiceUtil.sendEmail(mailMessage);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException, PortletException {
        // Only the "captchaURL" resource id does anything; any other id returns an empty response.
        String resourceId=resourceRequest.getResourceID();

        _log.debug("resourceId: "+ resourceId);
        try {
            if(ObjectUtils.equals(resourceId,"captchaURL")) {
                // Writes the captcha image straight to the servlet response; the answer is checked
                // later by ContactUtil.checkCaptcha during addContact.
                CaptchaUtil.serveImage(PortalUtil.getHttpServletRequest(resourceRequest), PortalUtil.getHttpServletResponse(resourceResponse));
            }
        } catch (Exception e) {
            // Checked failures from the captcha servlet call are wrapped so the method keeps the
            // portlet exception signature.
            throw new PortletException(e);
        }
    }

    // Gives the instance injected by OSGi, which render passes on to the JSPs.
    public ConsultLocalService getConsultLocalService() {
        return this._consultLocalService;
    }

    // Injected by the OSGi container; volatile makes a replaced reference visible to request
    // threads.
    @Reference
    private volatile ConsultLocalService _consultLocalService;
    private Log _log = LogFactoryUtil.getLog(ContactWebPortlet.class);

}
