/*
 * Collects the parts of an email and sends it through commons-email's HtmlEmail. Sender,
 * recipients, body, attachments, charset and port go straight into the HtmlEmail, but host,
 * credentials and subject are kept in fields and copied in only by send(), so they may be set in
 * any order before it. Errors from the address and body setters are printed and swallowed, while
 * send() throws its EmailException.
 */
package com.eldero.common.util;

import java.io.File;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * 发送mail，此工具基于commons-email包实现。
 */
public class MailSend
{
	private String hostName = "";

	private String userName = "";

	private String password = "";

	private String subject = "";

	private HtmlEmail email = null;

	/**
	 * Default charset, also passed with every address so display names are encoded in it.
	 */
	private String charset = "GBK";

	public MailSend()
	{
		email = new HtmlEmail();
		email.setCharset(charset);
	}

	public void setHostName(String hostName)
	{
		// 支持带端口的smtpHost
		if (StringUtil.isNotEmpty(hostName) && hostName.contains(":"))
		{
			// "host:port" is split at the colon, e.g. "mail.example:465" gives host "mail.example"
			// and port 465; anything after a second colon is ignored.
			this.hostName = hostName.split(":")[0];
			this.setPort(NumberUtil.getInt(hostName.split(":")[1]));
		}
		else
		{
			this.hostName = hostName;
		}
	}

	public void setAuthentication(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	private void configure()
	{
		email.setHostName(hostName);
		email.setAuthentication(userName, password);
		email.setSubject(subject);
	}

	public void send() throws EmailException
	{
		// Must come before sending so the host, credentials and subject stored in fields reach the
		// HtmlEmail.
		configure();
		email.send();
	}

	public void setFrom(String from)
	{
		try
		{
			this.email.setFrom(from, "", charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void setFrom(String from, String name)
	{
		try
		{
			this.email.setFrom(from, name, charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void addTo(String toWho)
	{
		try
		{
			this.email.addTo(toWho, "", charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void addTo(String toWho, String name)
	{
		try
		{
			this.email.addTo(toWho, name, charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void addCc(String cc)
	{
		try
		{
			this.email.addCc(cc, "", charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void addBcc(String bcc)
	{
		try
		{
			this.email.addBcc(bcc, "", charset);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 指定html文本
	 * 
	 * @param html
	 */
	public void setHtmlMsg(String html)
	{
		try
		{
			this.email.setHtmlMsg(html);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 指定纯文本
	 * 
	 * @param msg
	 */
	public void setTextMsg(String msg)
	{
		try
		{
			this.email.setTextMsg(msg);
		}
		catch (EmailException e)
		{
			e.printStackTrace();
		}
	}

	public void addAttach(File attachFile, String description, String disposition)
	{
		// A null or missing file is skipped silently, and attach errors below are swallowed, so
		// the mail still goes without it.
		if (attachFile == null || !attachFile.exists())
			return;
		EmailAttachment attachment = new EmailAttachment();
		attachment.setPath(attachFile.getAbsolutePath());
		attachment.setName(description);
		attachment.setDisposition(disposition);
		attachment.setDisposition(EmailAttachment.ATTACHMENT);
		try
		{
			this.email.attach(attachment); // 加入到附件列表中
		}
		catch (EmailException e)
		{
		}
	}

	public void setCharset(String charset)
	{
		// Addresses added after this call use the new charset for their names.
		this.charset = charset;
		this.email.setCharset(charset);
	}

	public void setPort(int port)
	{
		this.email.setSmtpPort(port);
	}

	public static void main(String[] args) throws EmailException
	{
		// Sample run: configure the server, add sender, recipient, text and attachment, then send.
		MailSend oMail = new MailSend();
		oMail.setHostName("smtp.163.com");
		oMail.setAuthentication("sender@mail.example", "<password>");
		oMail.setSubject("我要发送这个信息");
		oMail.setFrom("sender@mail.example", "发件人");
		oMail.addTo("sender@mail.example", "收件人小王");
		oMail.setTextMsg("我要发送这个信息");
		oMail.addAttach(new File("d:/site.xml"), "xml", "网站xml");
		oMail.send();
	}

}
