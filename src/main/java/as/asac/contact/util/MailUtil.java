/*
 * Renders and sends HTML emails about a contact consult using a Velocity template. Both methods
 * read the same portlet preferences: sender, title, domain, template file name, header and footer
 * images, and css. Each loads the template from the portlet's class loader under
 * "templates_mail/", fills it with the consult and derived values, renders it to a string, then
 * builds MailMessage objects for MailServiceUtil. mailSend sends one reply with attachments to the
 * consult's own address; mailResend sends a fixed notice to each address it is given. Neither
 * method throws: failures are logged and reported as false.
 */
package as.asac.contact.util;

import as.asac.contact.model.Consult;
import as.asac.contact.portlet.ContactWebPortlet;

import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.petra.string.StringPool;
import com.liferay.petra.string.StringUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.template.StringTemplateResource;
import com.liferay.portal.kernel.template.Template;
import com.liferay.portal.kernel.template.TemplateConstants;
import com.liferay.portal.kernel.template.TemplateManagerUtil;
import com.liferay.portal.kernel.template.TemplateResource;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

public class MailUtil {

    private static Log log = LogFactoryUtil.getLog(MailUtil.class);

    /**
     * Returns true only after MailServiceUtil.sendEmail returns without an exception; rendering or
     * sending errors return false. The message goes to consult.getMail(), and files must not be
     * null because isEmpty is called on it.
     */
    public static boolean mailSend(Consult consult, Map<File, String> files, PortletPreferences preferences, String urlBase, Locale locale, HttpServletRequest httpServletRequest) {

        String CTE_MAIL_FROM = preferences.getValue("mailfrom", StringPool.BLANK);
        String CTE_MAIL_TO = preferences.getValue("mailto", StringPool.BLANK);
        String CTE_URL = preferences.getValue("domain", StringPool.BLANK);
        String CTE_TITULO = preferences.getValue("title", StringPool.BLANK);

        String templateName = preferences.getValue("template", StringPool.BLANK);
        String imageHeader = preferences.getValue("image-header", StringPool.BLANK);
        String imageFoot = preferences.getValue("image-foot", StringPool.BLANK);
        String css = preferences.getValue("css", StringPool.BLANK);

        boolean isHtml = true;
        String to = CTE_MAIL_TO;
        String subject = StringPool.BLANK;
        String body = StringPool.BLANK;

        String templateContent = StringPool.BLANK;
        try {
            // The read catches Error as well as IOException; on failure the error is logged and
            // templateContent stays empty, so rendering continues with an empty template.
            templateContent = StringUtil.read(ContactWebPortlet.class
                    .getClassLoader(),
                    "templates_mail/" + templateName);
        } catch (Error | IOException e) {
            log.error(e);
        }

        TemplateResource templateResource = new StringTemplateResource("t",
                templateContent);
        try {
            Template template = TemplateManagerUtil.getTemplate(TemplateConstants.LANG_TYPE_VM,
                    templateResource, false);
            template.put("url", CTE_URL);

            template.put("title", CTE_TITULO);

            // An image name becomes urlBase + "/documents/" + groupId + "/" + name, for example
            // "logo.png" in group 20123 gives urlBase + "/documents/20123/logo.png". An empty
            // preference is passed through as the empty string, so the template can test for it.
            if (Validator.isNotNull(imageHeader)) {
                template.put("imageHeader", urlBase + "/documents/" + consult.getGroupId() + "/" + imageHeader);
            } else {
                template.put("imageHeader", imageHeader);
            }

            if (Validator.isNotNull(imageFoot)) {
                template.put("imageFoot", urlBase + "/documents/" + consult.getGroupId() + "/" + imageFoot);
            } else {
                template.put("imageFoot", imageFoot);
            }

            template.put("languageUtil", LanguageUtil.getLanguage());
            template.put("locale", locale);
            template.put("contact", consult);
            template.put("css", css);

            // The stored response is inserted as is, while the user's original query is
            // HTML-escaped. The newline replacement then applies to both, so "Hi\nThanks" with the
            // query "a<b" becomes "Hi<br/>Thanks<br />----------------------------<br />a&lt;b".
            String messageContent = consult.getResponse() + "<br />----------------------------<br />" + HtmlUtil.escape(consult.getQuery());

            messageContent = messageContent.replace("\n", "<br/>");

            template.put("body", messageContent);

            StringWriter stringWriter = new StringWriter();
            template.processTemplate(stringWriter);

            body = stringWriter.toString();

        } catch (Exception ex) {
            log.error(ex.toString());
            return false;
        }

        try {
            to = consult.getMail();

            // The subject is the configured title, then " :: ", then the localized text for
            // "email-response-client" in the request's language.
            subject = CTE_TITULO + " :: " + LanguageUtil.get(httpServletRequest, "email-response-client");

            // The InternetAddress constructor parses the address; a malformed sender or recipient
            // throws and ends in the catch below, which returns false.
            InternetAddress mailfrom = new InternetAddress(CTE_MAIL_FROM);

            InternetAddress mailto = new InternetAddress(to);

            MailMessage mailMessage = new MailMessage();

            mailMessage.setSubject(subject);

            mailMessage.setBody(body);

            mailMessage.setFrom(mailfrom);

            mailMessage.setTo(mailto);

            mailMessage.setHTMLFormat(isHtml);

            //Attach files
            if (!files.isEmpty()) {
                for (Map.Entry<File, String> entry : files.entrySet()) {

                    mailMessage.addFileAttachment(entry.getKey(), entry.getValue());

                    log.debug("file envio " + entry.getValue());

                }
            }

            MailServiceUtil.sendEmail(mailMessage);

            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return false;
    }

    /**
     * Uses the same template setup as mailSend, but with a fixed notice as the body, a different
     * subject key and no attachments. It sends one message per entry in mails. An empty list sends
     * nothing and still returns true. If a send fails partway, earlier addresses have already been
     * mailed, and the method returns false.
     */
    public static boolean mailResend(Consult consult, List<String> mails, PortletPreferences preferences, String urlBase, Locale locale, HttpServletRequest httpServletRequest) {

        String CTE_MAIL_FROM = preferences.getValue("mailfrom", StringPool.BLANK);
        String CTE_MAIL_TO = preferences.getValue("mailto", StringPool.BLANK);
        String CTE_URL = preferences.getValue("domain", StringPool.BLANK);
        String CTE_TITULO = preferences.getValue("title", StringPool.BLANK);

        String templateName = preferences.getValue("template", StringPool.BLANK);
        String imageHeader = preferences.getValue("image-header", StringPool.BLANK);
        String imageFoot = preferences.getValue("image-foot", StringPool.BLANK);
        String css = preferences.getValue("css", StringPool.BLANK);

        boolean isHtml = true;
        String to = CTE_MAIL_TO;
        String subject = StringPool.BLANK;
        String body = StringPool.BLANK;

        String templateContent = StringPool.BLANK;
        try {
            templateContent = StringUtil.read(ContactWebPortlet.class
                    .getClassLoader(),
                    "templates_mail/" + templateName);
        } catch (Error | IOException e) {
            log.error(e);
        }

        TemplateResource templateResource = new StringTemplateResource("t",
                templateContent);

        try {
            Template template = TemplateManagerUtil.getTemplate(TemplateConstants.LANG_TYPE_VM,
                    templateResource, false);
            template.put("url", CTE_URL);

            template.put("title", CTE_TITULO);

            if (Validator.isNotNull(imageHeader)) {
                template.put("imageHeader", urlBase + "/documents/" + consult.getGroupId() + "/" + imageHeader);
            } else {
                template.put("imageHeader", imageHeader);
            }

            if (Validator.isNotNull(imageFoot)) {
                template.put("imageFoot", urlBase + "/documents/" + consult.getGroupId() + "/" + imageFoot);
            } else {
                template.put("imageFoot", imageFoot);
            }

            template.put("languageUtil", LanguageUtil.getLanguage());
            template.put("locale", locale);
            template.put("contact", consult);
            template.put("css", css);

            template.put("body", "Una nueva consulta ha sido reenviada a su grupo de usuarios");

            StringWriter stringWriter = new StringWriter();
            template.processTemplate(stringWriter);

            body = stringWriter.toString();

        } catch (Exception ex) {
            log.error(ex.toString());
            return false;
        }

        try {
            to = consult.getMail();

            subject = CTE_TITULO + " :: " + LanguageUtil.get(httpServletRequest, "email-resend-messagge");

            // A separate message is built for each address, so no recipient sees the others.
            for (String mail : mails) {
                InternetAddress mailfrom = new InternetAddress(CTE_MAIL_FROM);

                InternetAddress mailto = new InternetAddress(mail);

                MailMessage mailMessage = new MailMessage();

                mailMessage.setSubject(subject);

                mailMessage.setBody(body);

                mailMessage.setFrom(mailfrom);

                mailMessage.setTo(mailto);

                mailMessage.setHTMLFormat(isHtml);

                MailServiceUtil.sendEmail(mailMessage);
            }

            return true;

        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return false;
    }

}
