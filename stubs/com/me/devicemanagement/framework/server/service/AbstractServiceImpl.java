// Stand-in for the host server: base of a service whose lifecycle the host runs: create, start,
// asynchronous start, stop.
package com.me.devicemanagement.framework.server.service;

import com.adventnet.persistence.DataObject;

public abstract class AbstractServiceImpl {

    public abstract void synchronousCreate(DataObject serviceData) throws Exception;

    public abstract void synchronousStart() throws Exception;

    public abstract void asynchronousStart() throws Exception;

    public abstract void synchronousStop() throws Exception;

    public abstract void initialize();
}
