// Stand-in for the host server: a module's service handler, started and destroyed by the host.
package com.me.devicemanagement.framework.server.service;

public interface ServiceHandlerAPI {

    void synchronousInitiate();

    void asynchronousInitiate();

    void destroy();
}
