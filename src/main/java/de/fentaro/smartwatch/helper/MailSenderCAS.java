/*
 * Sends one plain-text mail per call: it sets up a JavaMail session from the shared static host
 * and port with SMTP authentication on, builds a UTF-8 message, and sends it before returning. The
 * session asks the authenticator for this instance's user and password whenever the server wants a
 * login.
 */
package de.fentaro.smartwatch.helper;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a mail over SMTP, logged in with the user's credentials.
 */
public class MailSenderCAS {

	/**
	 * Static and mutable, so one change affects every later send from any instance; sendMail reads
	 * these values anew on each call.
	 */
	public static String smtp_host = "smtp.company.example";
	public static int smtp_port = 25;

	private final String user;
	private final String password;

	public MailSenderCAS(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * @param recipients comma-separated addresses
	 */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtp_host);
		props.put("mail.smtp.port", String.valueOf(smtp_port));
		// With auth on, the session asks the authenticator below for the credentials.
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits the comma-separated list, so "a@x, b@y" gives two TO
		// recipients.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// Blocks until the server has accepted or refused the message, and throws on a failure
		// such as a refused connection.
		Transport.send(message);
	}
}
