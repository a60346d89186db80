/*
 * Portal stand-in for the portal's MailService: each MailMessage is written with JavaMail as an
 * .eml file under target/portal/mail/, attachments included, and a line says so.
 */
package portal;

import com.liferay.mail.kernel.model.FileAttachment;
import com.liferay.mail.kernel.model.MailMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail {

	public static final File DIR = new File(State.DIR, "mail");

	/**
	 * Nothing is sent, and the MailMessage's CC, BCC and reply-to addresses are left out of the
	 * file, unlike the portal's MailService, which sends to every address.
	 */
	public void sendEmail(MailMessage mailMessage) throws Exception {
		MimeMessage mimeMessage = new MimeMessage(Session.getInstance(new Properties()));

		mimeMessage.setFrom(mailMessage.getFrom());
		mimeMessage.setRecipients(Message.RecipientType.TO, mailMessage.getTo());
		mimeMessage.setSubject(mailMessage.getSubject(), "UTF-8");

		MimeMultipart mimeMultipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();

		bodyPart.setText(mailMessage.getBody(), "UTF-8", mailMessage.getHTMLFormat() ? "html" : "plain");
		mimeMultipart.addBodyPart(bodyPart);

		for (FileAttachment fileAttachment : mailMessage.getFileAttachments()) {
			MimeBodyPart attachmentPart = new MimeBodyPart();

			attachmentPart.attachFile(fileAttachment.getFile());
			attachmentPart.setFileName(fileAttachment.getFileName());
			mimeMultipart.addBodyPart(attachmentPart);
		}

		mimeMessage.setContent(mimeMultipart);
		mimeMessage.saveChanges();

		DIR.mkdirs();

		File file = new File(DIR, State.increment("mail") + ".eml");

		try (OutputStream outputStream = new FileOutputStream(file)) {
			mimeMessage.writeTo(outputStream);
		}

		System.out.println(
			"  mail to=" + Arrays.toString(mailMessage.getTo()) + " subject=\"" + mailMessage.getSubject() +
				"\" attachments=" + mailMessage.getFileAttachments().size() + " file=" + file.getPath());
	}

}
