// Stand-in for the host server: event-log constants.
package com.me.devicemanagement.framework.server.eventlog;

public interface EventConstant {

    String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}
