/*
 * Registers this module's Jersey controllers when the service is created. On start it gets a
 * service handler from the DCM metadata API and runs its initiation, and on stop it destroys that
 * handler. The handler is held in a static field shared by all instances: synchronousStart sets
 * it, and asynchronousStart reuses it, fetching one only if the synchronous start never ran.
 * synchronousInitiate is the one path that registers listeners, through handleSystem; the other
 * lifecycle callbacks only log.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMHandler;
import com.me.dc.common.core.DCProvider;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.smp.dcm.api.jersey.DcmJerseyController;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPService extends AbstractServiceImpl implements ServiceHandlerAPI {

    private Logger logger = null;
    /**
     * Stays null until a start method fetches the handler; synchronousStop skips destroy while it
     * is still null.
     */
    private static ServiceHandlerAPI handlerObj = null;

    public DCPService() {
        logger = Logger.getLogger(DCPService.class.getName());
    }

    public void synchronousCreate(DataObject dataObject) throws Exception {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Creating DCPService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        // The loader receives a method reference under the DCAPI key rather than the controller
        // list itself, so getDcmJerseyControllers is not called here.
        JerseyControllerLoader.getInstance().addControllerClasses(DCProvider.DCAPI, new Supplier[]{DcmJerseyController::getDcmJerseyControllers});
    }

    public void synchronousStart() throws Exception {
        logger.log(Level.INFO, "Starting DCPService Service...");
        // Replaces any handler fetched earlier, so synchronousInitiate and a later
        // asynchronousInitiate run on the same object.
        handlerObj = DCMApiFactoryProvider.getDCMMetaDataApi().getDCPServiceHandler();
        handlerObj.synchronousInitiate();
    }

    public void asynchronousStart() throws Exception {
        logger.log(Level.INFO, "Inside asynchronousStart of DCPService");
        // Fallback for when asynchronousStart runs without a prior synchronousStart.
        if (handlerObj == null) {
            handlerObj = DCMApiFactoryProvider.getDCMMetaDataApi().getDCPServiceHandler();
        }
        handlerObj.asynchronousInitiate();
    }

    public void synchronousStop() throws Exception {
        if (handlerObj != null) {
            handlerObj.destroy();
        }
        logger.log(Level.INFO, "Stoping DCPService Service...");
    }

    public void initialize() {
        logger.log(Level.INFO, "Inside initialize of DCPService");
    }

    /**
     * Runs system-level setup before org-level setup; handleOrg has an empty body, so only
     * listener registration takes effect.
     */
    @Override
    public void synchronousInitiate() {
        handleSystem();
        handleOrg();
    }

    @Override
    public void asynchronousInitiate() {
        logger.log(Level.INFO, "Inside asynchronousInitiate of DCPService");
    }

    public void synchronousDestroy() throws Exception {
        destroyDCPService();
    }

    @Override
    public void destroy() {
        destroyDCPService();
    }
  
    private void destroyDCPService() {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Destroying DCPService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }

    public void handleSystem() {
        registerListeners();
    }

    public void handleOrg() {

    }

    /**
     * Three registrations run in this order, but registerListnerForNAT has an empty body, so only
     * the custom-group and SoM listeners are added.
     */
    public void registerListeners() {
        registerListenersForCG();
        registerListnerForNAT();
        registerListenerForSoM();
    }

    public void registerListnerForNAT() {

    }

    public void registerListenersForCG() {
        // A new listener object is created on each call.
        DCPCGListenerImpl smpcgListener = new DCPCGListenerImpl();
        CustomGroupUtil.addCustomGroupListener(smpcgListener);
    }
    
    public void registerListenerForSoM() {
        DCMSoMListenerImpl dcmSoMListener = new DCMSoMListenerImpl();
        SoMHandler.getInstance().addSoMListener(dcmSoMListener);
    }
}
