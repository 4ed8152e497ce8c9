// Stand-in for the host server: keeps the SoM listeners and, when the host raises a domain or computer event,
// calls each listener in the order they were added.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMHandler {

    private static final Logger LOGGER = Logger.getLogger(SoMHandler.class.getName());
    private static final SoMHandler INSTANCE = new SoMHandler();

    private final List<AbstractSoMListenerImpl> listeners = new CopyOnWriteArrayList<>();

    public static SoMHandler getInstance() {
        return INSTANCE;
    }

    public void addSoMListener(AbstractSoMListenerImpl listener) {
        listeners.add(listener);
    }

    public void domainsAdded(SoMEvent... events) {
        raise("domainsAdded", AbstractSoMListenerImpl::domainsAdded, events);
    }

    public void firstComputerAdded(SoMEvent... events) {
        raise("firstComputerAdded", AbstractSoMListenerImpl::firstComputerAdded, events);
    }

    public void computersAdded(SoMEvent... events) {
        raise("computersAdded", AbstractSoMListenerImpl::computersAdded, events);
    }

    public void computerRenamed(SoMEvent... events) {
        raise("computerRenamed", AbstractSoMListenerImpl::computerRenamed, events);
    }

    public void computerAgentMoved(SoMEvent... events) {
        raise("computerAgentMoved", AbstractSoMListenerImpl::computerAgentMoved, events);
    }

    private void raise(String name, BiConsumer<AbstractSoMListenerImpl, SoMEvent[]> call, SoMEvent[] events) {
        for (AbstractSoMListenerImpl listener : listeners) {
            try {
                call.accept(listener, events);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.SEVERE, "SoM listener failed on " + name + ": " + listener.getClass().getName(), ex);
            }
        }
    }
}
