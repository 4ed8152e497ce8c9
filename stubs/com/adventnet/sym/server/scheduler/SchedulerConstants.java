// Stand-in for the host server: scheduler states.
package com.adventnet.sym.server.scheduler;

public interface SchedulerConstants {
    Boolean ENABLE = Boolean.TRUE;
    Boolean DISABLE = Boolean.FALSE;
}
