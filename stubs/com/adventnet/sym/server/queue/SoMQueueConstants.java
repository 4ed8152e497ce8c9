// Stand-in for the host server: the host's queue name constants (the module adds its own).
package com.adventnet.sym.server.queue;

public interface SoMQueueConstants {
}
