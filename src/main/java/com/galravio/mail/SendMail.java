/*
 * Sends mail over SMTP to MAIL_HOST and MAIL_PORT through JavaMail. Both public methods build a
 * subject and a body and pass them to the private send. That method makes a fresh session on every
 * call and blocks until the host accepts the mail or a timeout ends the attempt.
 */
package com.galravio.mail;

import android.content.Context;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.xutils.common.util.LogUtil;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mail through the SMTP host of TrackingApiConfig: the user's feedback, and a short report that
 * holds the app's name and version only. Both block, so they are called off the main thread.
 */
public class SendMail {
    /**
     * Milliseconds, written as text because these Properties values are strings; the same value
     * bounds both connecting and reading.
     */
    private static final String TIMEOUT = "10000";
    private final Context context;

    public SendMail(Context context) {
        this.context = context;
    }

    /** Sends the feedback text with the writer's address; true when the mail host took it. */
    public boolean sendFeed(String body, String email) {
        return send(context.getString(R.string.app_name) + "意见反馈", body + "\n反馈邮箱：" + email);
    }

    /** Reports the app's name and version. */
    public void send() {
        String name = context.getString(R.string.app_name);
        String version = CommonUtil.getCurrentVersionName(context);
        // The result is ignored, so a failed report is only logged.
        send(name + " " + version, "应用：" + name + "\n版本：" + version);
    }

    private boolean send(String subject, String text) {
        Properties props = new Properties();
        props.put("mail.smtp.host", TrackingApiConfig.MAIL_HOST);
        props.put("mail.smtp.port", String.valueOf(TrackingApiConfig.MAIL_PORT));
        props.put("mail.smtp.connectiontimeout", TIMEOUT);
        props.put("mail.smtp.timeout", TIMEOUT);
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            // Sender and recipient both take MAIL_HOST as their domain, so changing the host also
            // changes who receives the mail.
            message.setFrom(new InternetAddress("app@" + TrackingApiConfig.MAIL_HOST));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress("feedback@" + TrackingApiConfig.MAIL_HOST));
            // UTF-8 keeps the Chinese subject and body text intact.
            message.setSubject(subject, "UTF-8");
            message.setText(text, "UTF-8");
            message.setSentDate(new Date());
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            LogUtil.e("邮件发送失败", e);
            return false;
        }
    }
}
