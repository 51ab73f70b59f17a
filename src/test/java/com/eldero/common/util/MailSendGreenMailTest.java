/*
 * Sends one HTML mail with a plain-text alternative, a Cc, a Bcc and a file attachment through
 * MailSend to a GreenMail SMTP server on a free local port, then reads back what the server
 * received. The server is started with the sender's account before send is called. The finally
 * block stops the server and deletes the temporary file even when an assertion fails.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.util.MimeMessageParser;
import org.junit.Test;

/**
 * MailSend 经 127.0.0.1 上的 GreenMail 发送，收件后检查抄送、密送与附件
 */
public class MailSendGreenMailTest {

	@Test
	public void htmlMailWithCcBccAndAttachment() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed again before GreenMail
		// binds the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Registers the account that the login in setAuthentication below names.
		greenMail.setUser("from@mail.test", "sender", "secret");
		greenMail.start();
		File attach = File.createTempFile("attach", ".txt");
		try {
			Files.write(attach.toPath(), "附件内容".getBytes(StandardCharsets.UTF_8));
			MailSend mail = new MailSend();
			mail.setHostName("127.0.0.1:" + port);
			mail.setAuthentication("sender", "secret");
			mail.setSubject("月报");
			mail.setFrom("from@mail.test", "发件人");
			mail.addTo("to@mail.test", "收件人");
			mail.addCc("cc@mail.test");
			mail.addBcc("bcc@mail.test");
			mail.setHtmlMsg("<b>正文</b>");
			mail.setTextMsg("正文");
			mail.addAttach(attach, "report.txt", "report");
			mail.send();

			// GreenMail stores one copy per recipient (To, Cc and Bcc), so three deliveries are
			// awaited, for up to 5000 ms.
			assertTrue(greenMail.waitForIncomingEmail(5000, 3));
			MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(3, received.length);
			// Every copy is the same MIME message, so checking the first one covers the headers of
			// all three.
			MimeMessage msg = received[0];
			assertEquals("月报", msg.getSubject());
			assertEquals("cc@mail.test", msg.getRecipients(Message.RecipientType.CC)[0].toString());
			// A Bcc address travels only in the SMTP envelope, so the delivered header has no Bcc
			// field and getRecipients returns null.
			assertNull(msg.getRecipients(Message.RecipientType.BCC));
			MimeMessageParser parser = new MimeMessageParser(msg).parse();
			assertTrue(parser.getHtmlContent().contains("<b>正文</b>"));
			// trim drops the line endings the text part may carry.
			assertEquals("正文", parser.getPlainContent().trim());
			// The attachment is found by the name given to addAttach, not by the temp file's
			// random name.
			DataSource ds = parser.findAttachmentByName("report.txt");
			assertEquals("附件内容", IOUtils.toString(ds.getInputStream(), StandardCharsets.UTF_8));
		} finally {
			greenMail.stop();
			attach.delete();
		}
	}
}
