// Stand-in for the host server: one custom group event (added, modified or deleted).
package com.me.devicemanagement.framework.server.customgroup;

import java.util.Properties;

public class CustomGroupEvent {

    public Long customGroupID;
    public Long customerID;
    public Properties cgProperties;

    public CustomGroupEvent(Long customGroupID, Long customerID, Properties cgProperties) {
        this.customGroupID = customGroupID;
        this.customerID = customerID;
        this.cgProperties = cgProperties;
    }
}
