// Stand-in for the host server: one mail to send.
package com.me.devicemanagement.framework.server.mailmanager;

import java.util.HashMap;

public class MailDetails {

    public String fromAddress;
    public String toAddress;
    public String senderDisplayName;
    public String subject;
    public String bodyContent;
    public String[] attachment;
    public HashMap<String, Object> additionalParams = new HashMap<>();

    public MailDetails(String fromAddress, String toAddress) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }
}
