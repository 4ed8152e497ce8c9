// Stand-in for the host server: mail settings are the SmtpConfiguration row; there is no mail
// server here, so each mail is written as a file under mails/ in the server home, with copies of
// its attachments.
package com.me.devicemanagement.framework.server.mailmanager;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailSettingAPI {

    private static final Logger LOGGER = Logger.getLogger(MailSettingAPI.class.getName());
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** mail.smtp.host, mail.smtp.port, mail.fromName, mail.fromAddress of the stored settings (empty if none). */
    public Properties getMailServerDetailsProps() throws Exception {
        Properties props = new Properties();
        List<Object[]> rows = HostDB.query("SELECT SERVERNAME, PORT, SENDER_NAME, SENDER_ADDRESS FROM SmtpConfiguration");
        if (!rows.isEmpty()) {
            String[] keys = {"mail.smtp.host", "mail.smtp.port", "mail.fromName", "mail.fromAddress"};
            for (int i = 0; i < keys.length; i++) {
                if (rows.get(0)[i] != null) {
                    props.setProperty(keys[i], rows.get(0)[i].toString());
                }
            }
        }
        return props;
    }

    public boolean isMailServerConfigured() {
        try {
            return !HostDB.query("SELECT SERVERNAME FROM SmtpConfiguration WHERE SERVERNAME IS NOT NULL").isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the mail settings", e);
            return false;
        }
    }

    public void sendMail(MailDetails mail) throws Exception {
        File folder = new File(HostSettings.serverHome(), "mails");
        String name = System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
        StringBuilder text = new StringBuilder()
                .append("Date: ").append(new Date()).append('\n')
                .append("From: ").append(mail.senderDisplayName).append(" <").append(mail.fromAddress).append(">\n")
                .append("To: ").append(mail.toAddress).append('\n')
                .append("Subject: ").append(mail.subject).append('\n');
        if (mail.attachment != null) {
            File attachments = new File(folder, name + "-attachments");
            for (String path : mail.attachment) {
                File source = FileAccessAPI.resolve(path);
                Files.createDirectories(attachments.toPath());
                Files.copy(source.toPath(), new File(attachments, source.getName()).toPath());
                text.append("Attachment: ").append(attachments.getName()).append('/').append(source.getName()).append('\n');
            }
        }
        text.append('\n').append(mail.bodyContent == null ? "" : mail.bodyContent).append('\n');
        Files.createDirectories(folder.toPath());
        File file = new File(folder, name + ".eml");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        LOGGER.log(Level.INFO, "Mail to {0} written to {1}", new Object[] {mail.toAddress, file});
    }
}
