// Stand-in for the host server: one computer or domain event (SoM event) given to SoM listeners.
package com.me.devicemanagement.framework.server.admin;

import java.util.Properties;

public class SoMEvent {

    public Long resourceID;
    public Long customerID;
    public Properties resourceProperties;

    public SoMEvent(Long resourceID, Long customerID, Properties resourceProperties) {
        this.resourceID = resourceID;
        this.customerID = customerID;
        this.resourceProperties = resourceProperties;
    }
}
