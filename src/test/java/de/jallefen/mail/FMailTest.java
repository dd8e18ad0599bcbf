/*
 * Tests FSendMail and FMailBox against a GreenMail server on loopback that offers SMTP, IMAPS and
 * POP3 with one user account. Each test gets a fresh server and first sends the same two mails
 * through sendTwoMails. That helper builds FMailServer as a Spring bean from inline XML; later
 * calls use FMailServer.getInstance(), so the bean must have been created first. The reading test
 * checks counts, content and read flags over IMAP, then reads the same mails over POP3 and finally
 * expects a failed login.
 */
package de.jallefen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/** Sending and reading mail against a GreenMail server on loopback, on the ports the code fixes. */
public class FMailTest {

	private GreenMail mServer;

	@Before
	public void start() {
		// GreenMail takes the keystore for its TLS service from these system properties, so they
		// must be set before the server is built.
		System.setProperty("greenmail.tls.keystore.file", "src/test/resources/tls/localhost.p12");
		System.setProperty("greenmail.tls.keystore.password", "changeit");
		mServer = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"),
			new ServerSetup(993, "127.0.0.1", "imaps"), new ServerSetup(110, "127.0.0.1", "pop3")});
		mServer.start();
		// These login details match the constructor arguments of the bean defined in sendTwoMails.
		mServer.setUser("anna@localhost", "anna", "secret");
	}

	@After
	public void stop() {
		mServer.stop();
	}

	private void sendTwoMails() throws Exception {
		// Spring bean definition that builds FMailServer from host, user and password constructor
		// arguments.
		String tXml = "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">"
			+ "<bean id=\"mail\" class=\"de.jallefen.mail.FMailServer\"><constructor-arg value=\"127.0.0.1\"/>"
			+ "<constructor-arg value=\"anna\"/><constructor-arg value=\"secret\"/></bean></beans>";
		GenericXmlApplicationContext tContext = new GenericXmlApplicationContext();
		tContext.load(new ByteArrayResource(tXml.getBytes("UTF-8")));
		// refresh creates the bean; after close the instance is still reached through
		// FMailServer.getInstance().
		tContext.refresh();
		tContext.close();

		FSendMail tMail = FMailServer.getInstance().getSendMail();
		tMail.send("bob@localhost", "anna@localhost", "Hello", "Grüße von Bob");
		// Only this second sender gets the attachment, and the first mail's content is expected to
		// be a plain string.
		FSendMail tWithFile = FMailServer.getInstance().getSendMail();
		tWithFile.addAttachment("data.csv", "text/csv", "a;b\n1;2\n".getBytes("UTF-8"));
		tWithFile.send("bob@localhost", "anna@localhost", "With file", "see attachment");
		// Waits up to 5 s until both messages have arrived.
		assertTrue(mServer.waitForIncomingEmail(5000, 2));
	}

	@Test
	public void sendsTextAndAttachment() throws Exception {
		sendTwoMails();
		MimeMessage[] tReceived = mServer.getReceivedMessages();
		assertEquals("Hello", tReceived[0].getSubject());
		// The non-ASCII body must arrive unchanged, and a message without attachment is a single
		// text part.
		assertEquals("Grüße von Bob", tReceived[0].getContent());
		// The mail with an attachment arrives as multipart: the text part first and the file at
		// index 1.
		MimeMultipart tParts = (MimeMultipart) tReceived[1].getContent();
		assertEquals(2, tParts.getCount());
		assertEquals("data.csv", tParts.getBodyPart(1).getFileName());
		assertTrue(tParts.getBodyPart(1).getContentType().startsWith("text/csv"));

		try {
			// A malformed recipient address must surface as FMailException.
			FMailServer.getInstance().getSendMail().send("bob@localhost", "not an address", "x", "y");
			fail();
		} catch (FMailException tExpected) {
		}
	}

	@Test
	public void readsMailboxOverImapsAndPop3() throws Exception {
		sendTwoMails();
		FMailBox tBox = new FMailBox("127.0.0.1", "anna", "secret");
		// The server's IMAP side runs only as IMAPS, so this connect must use TLS.
		tBox.connect(CMailConstants.MAILPROVIDER.IMAP);
		FMailFolder tInbox = tBox.getFolder(FMailFolder.INBOX);
		// Read-write mode lets markRead store the seen flag, which moves the unread count from 2
		// to 1.
		tInbox.open(CMailConstants.FOLDER_MODE.READWRITE);
		assertEquals(2, tInbox.getMessageCount());
		assertEquals(2, tInbox.getUnreadMessageCount());
		List<FMailMessage> tMessages = tInbox.getMessages();
		FMailMessage tFirst = tMessages.get(0);
		assertEquals("bob@localhost", tFirst.getFrom());
		assertEquals("Hello", tFirst.getSubject());
		assertTrue(tFirst.getContentType(), tFirst.getContentType().toLowerCase().startsWith("text/plain"));
		assertEquals("Grüße von Bob", tFirst.getTextContent());
		// The multipart message has no plain text content, so it yields null.
		assertEquals(null, tMessages.get(1).getTextContent());
		tFirst.markRead();
		assertEquals(1, tInbox.getUnreadMessageCount());
		tInbox.close(false);
		tBox.disconnect();

		FMailBox tPop = new FMailBox("127.0.0.1", "anna", "secret");
		tPop.connect(CMailConstants.MAILPROVIDER.POP3);
		FMailFolder tPopInbox = tPop.getFolder(FMailFolder.INBOX);
		// The POP3 view holds the same two messages in the order they were sent.
		tPopInbox.open(CMailConstants.FOLDER_MODE.READONLY);
		assertEquals(2, tPopInbox.getMessageCount());
		assertEquals("With file", tPopInbox.getMessages().get(1).getSubject());
		tPop.disconnect();

		try {
			// A wrong password must fail with an FMailException whose message is "connection
			// failed".
			new FMailBox("127.0.0.1", "anna", "wrong").connect(CMailConstants.MAILPROVIDER.IMAP);
			fail();
		} catch (FMailException tExpected) {
			assertEquals("connection failed", tExpected.getMessage());
		}
	}
}
