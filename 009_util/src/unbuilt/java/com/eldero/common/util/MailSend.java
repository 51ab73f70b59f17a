/*
 * Builds and sends an HTML-capable mail through commons-email's HtmlEmail. Host, credentials and
 * subject are kept in fields and copied onto the HtmlEmail only inside send(), while sender,
 * recipients, body, attachments, charset and port go onto it as each setter is called.
 * getSystemMailSend fills an instance from the Spring EmailProperties bean, decoding the stored
 * password first. Most setters print and swallow EmailException, so a rejected address shows up
 * only on standard error.
 */
package com.eldero.common.util;

import com.eldero.boot.autoconfiguration.EmailProperties;
import com.eldero.common.util.security.SecurityUtil;

import java.io.File;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class MailSend {
	
	private String host          = "";
    private String user          = "";
    private String password      = "";
    private String subject       = "";
    
    private HtmlEmail email      = null;
    /**
     * The constructor applies this default to the new HtmlEmail, and the address setters pass the
     * value current at call time, so setCharset has to come before them to affect their encoding.
     */
    private String charset       = "GBK";

    /**
     * 获取系统邮件发送类
     * @return
     */
    public static MailSend getSystemMailSend() {
    	EmailProperties emailProperties = SpringUtil.getBean(EmailProperties.class);
    	MailSend mailSend = new MailSend();
		mailSend.setHostName(emailProperties.getHost());
		mailSend.setAuthentication(emailProperties.getUser(), SecurityUtil.decodePassword(emailProperties.getPassword()));
		mailSend.setFrom(emailProperties.getForm(), StringUtil.getString(emailProperties.getNickname(),"管理员"));
		return mailSend;
    }
    
	public MailSend(){
		super();
		this.email = new HtmlEmail();
		this.email.setCharset(charset);
	}
	
	/**
	 * 邮件服务器地址
	 *
	 * @param hostName
	 */
    public void setHostName(String hostName) {
    	if(StringUtil.isNotEmpty(hostName) && hostName.contains(":")){
    		// A "host:port" value is split at the colon, e.g. a value ending in ":465" keeps the
    		// part before the colon as host and sets SMTP port 465; a value without a colon is
    		// used whole as the host.
    		this.host = hostName.split(":")[0];
    		setPort(NumberUtil.getInt(hostName.split(":")[1]));
    	}else
    		this.host = hostName;
    }

    /**
     * 邮件服务器验证
     *
     * @param user
     * @param password
     */
    public void setAuthentication(String user, String password) {
    	this.user = user;
    	this.password = password;
    }

    /**
     * 主题
     *
     * @param subject
     */
    public void setSubject(String subject) {
    	this.subject = subject;
    }
    
    /**
     * Called from send, so the host, credential and subject setters can be used in any order
     * before sending.
     */
    private void applyToEmail(){
    	email.setHostName(host);
        // 邮件服务器验证：用户名/密码
        email.setAuthentication(user, password );
        // 主题
        email.setSubject(subject);
    }
    
    public void send() throws EmailException{
    	applyToEmail();
    	// Unlike the setters, send lets EmailException reach the caller.
    	email.send();
    }
    
    /**
     * 发送方邮箱地址
     *
     * @param from
     */
    public void setFrom(String from) {
    	try {
			this.email.setFrom(from, "", charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void setFrom(String from, String nick) {
    	try {
			this.email.setFrom(from, nick, charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }

    /**
     * 邮箱地址
     *
     * @param to
     */
    public void addTo(String to) {
    	try {
			this.email.addTo(to, "", charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void addTo(String to, String nick) {
    	try {
			this.email.addTo(to, nick, charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void addCc(String cc){
    	try {
			this.email.addCc(cc, "", charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void addBcc(String bcc){
    	try {
			this.email.addBcc(bcc, "", charset);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void setHtmlMsg(String msg){
    	try {
			this.email.setHtmlMsg(msg);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
    public void setTextMsg(String msg){
    	try {
			this.email.setTextMsg(msg);
		} catch (EmailException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 添加附件
	 * @param file
	 * @param name
	 * @param description
	 */
    public void addAttach(File file, String name, String description) {
    	// A null or missing file is skipped without any message, and an error from attach below is
    	// swallowed as well.
    	if( file == null || !file.exists() ) 
    		return ;
    	
        // 附件
        EmailAttachment attachment = new EmailAttachment();
        attachment.setPath(file.getAbsolutePath());
        // Name is the file name the recipient sees for the attachment.
        attachment.setName(name);
        attachment.setDisposition(description);
        attachment.setDisposition(EmailAttachment.ATTACHMENT);

        try {
			this.email.attach(attachment);
		} catch (EmailException e) {
		}
    }
    
    /**
     * 默认GBK
     *
     * @param charset
     */
    public void setCharset(String charset) {
    	this.charset = charset;
    	// Updates both the field used by later address setters and the HtmlEmail itself.
    	this.email.setCharset(charset);
    }
    
    public void setPort(int port) {
    	this.email.setSmtpPort(port);
    }
    
    public void setSslPort(String port) {
    	// Takes the port as a string and is set apart from the plain SMTP port given to setPort.
    	this.email.setSslSmtpPort(port);
    }

    /**
     * 测试
     * @throws EmailException
     */
	public static void main(String[] args) throws EmailException {
		//这个类主要是设置邮件   
		MailSend mailSend = new MailSend();

	    // Manual example of the call order: host, credentials, subject, sender, recipient, text
	    // body, attachment, then send.
	    mailSend.setHostName("smtp.163.com");
	    mailSend.setAuthentication("sender@mail.example", "your-password");
	    mailSend.setSubject("我要发送这个信息");
		
		//发送方
		mailSend.setFrom("sender@mail.example", "发件人");
		
		//邮箱设置
		mailSend.addTo("sender@mail.example", "收件人小王");
		
		//消息
		mailSend.setTextMsg("我要发送这个信息");
		
		//附件
		mailSend.addAttach(new File("d:/site.xml"),"xml","网站xml");
		
		//发送邮件
		mailSend.send();
	}

}
