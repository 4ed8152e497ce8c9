// Stand-in for the host server: base of the listeners told about computers and domains (SoM events);
// every event method does nothing unless overridden.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

public abstract class AbstractSoMListenerImpl {

    public void domainsAdded(SoMEvent[] somEvents) {
    }

    public void firstComputerAdded(SoMEvent[] somEvents) {
    }

    public void computersAdded(SoMEvent[] somEvents) {
    }

    public void computerRenamed(SoMEvent[] somEvents) {
    }

    public void computerAgentMoved(SoMEvent[] somEvents) {
    }
}
