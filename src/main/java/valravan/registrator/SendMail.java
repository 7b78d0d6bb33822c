/*
 * Builds and sends one e-mail through JavaMail, optionally with a file attached. The calls must go
 * in order: constructor, createEmailMessage, connect, sendEmail. createEmailMessage creates the
 * session that connect takes its transport from, and sendEmail sends the stored message and closes
 * the transport. The sender address doubles as the login name.
 */
package valravan.registrator;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {

    private String emailHost;
    private String fromEmail;
    private Properties emailProperties;
    private Session mailSession;
    private MimeMessage emailMessage;
    private Transport transport;

    public SendMail(String emailHost, String emailPort, String fromEmail) {
        this.emailProperties = new Properties();
        this.emailHost = emailHost;
        this.fromEmail = fromEmail;
        // The same port is set for both protocols, so whichever one connect names uses it.
        emailProperties.put("mail.smtp.port", emailPort);
        emailProperties.put("mail.smtps.port", emailPort);
        // STARTTLS is requested for plain smtp, while smtps instead gets the SSL socket factory
        // below.
        emailProperties.put("mail.smtp.starttls.enable", "true");
        emailProperties.put("mail.smtp.socketFactory.class", "valravan.registrator.MailSocketFactory");
        emailProperties.put("mail.smtps.socketFactory.class", "valravan.registrator.SSLMailSocketFactory");
    }

    public MimeMessage createEmailMessage(String toEmail, String emailSubject, String emailFile) throws MessagingException, IOException {
        mailSession = Session.getInstance(emailProperties);
        emailMessage = new MimeMessage(mailSession);
        emailMessage.setFrom(new InternetAddress(fromEmail));
        emailMessage.addRecipient(Message.RecipientType.TO,
                new InternetAddress(toEmail));
        emailMessage.setSubject(emailSubject);
        // Without a file the body is the fixed text "test"; with one the message holds only the
        // attachment part.
        if (emailFile == null) {
            emailMessage.setText("test");
        } else {
            Multipart multipart = new MimeMultipart();
            MimeBodyPart attachPart = new MimeBodyPart();
            attachPart.attachFile(emailFile);
            multipart.addBodyPart(attachPart);
            emailMessage.setContent(multipart);
        }
        return emailMessage;
    }

    public void connect(String protocol, String fromPassword) throws MessagingException {
        transport = mailSession.getTransport(protocol);
        // The sender address serves as the user name for the login.
        transport.connect(emailHost, fromEmail, fromPassword);
    }

    public void sendEmail() throws MessagingException {
        transport.sendMessage(emailMessage, emailMessage.getAllRecipients());
        // After a successful send the transport is closed, so another send needs connect again.
        transport.close();
    }

}
