/*
 * Implements ConfigAPIFactory by forwarding each configuration collection operation to a fresh
 * DCMConfigHandler. Only constructSingleConfigProps lets its DCAPIException reach the caller. The
 * other methods catch any exception, log it, and return a fallback instead. That fallback is the
 * Properties object that was passed in, or an empty Properties for deleteCollection, so after a
 * failure callers get back their own input.
 */
package com.me.smp.dcm.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.server.factory.ConfigAPIFactory;
import com.me.smp.dcm.core.handler.DCMConfigHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMConfigImplement implements ConfigAPIFactory {
    private static Logger logger = Logger.getLogger("SMPAPILogger");

    /**
     * There is no catch here, so validation errors raised by the handler as DCAPIException
     * propagate to the API layer.
     */
    public Properties constructSingleConfigProps(ConfigCollection collnObject, String action, Long loginId) throws DCAPIException {
        return new DCMConfigHandler().constructSingleConfigProps(collnObject, action, loginId);
    }
    public Properties persistCollection(Properties props){
        try {
            return new DCMConfigHandler().persistCollection(props);
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Error while processing persistCollection", ex);
        }
        // On failure the caller's own props object is returned unchanged.
        return props;
    }

    public Properties persistModifiedCollection(Properties props){
        try {
            return new DCMConfigHandler().persistModifiedCollection(props);
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Error while processing persistModifiedCollection", ex);
        }
        return props;
    }
    public Properties deleteCollection(Long collectionID){
        // This empty Properties is returned only when the handler throws, because deleteCollection
        // has no input props to fall back on.
        Properties props = new Properties();
        try {
            return new DCMConfigHandler().deleteCollection(collectionID);
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Error while processing deleteCollection", ex);
        }
        return props;
    }
    public Properties deployCollection(Properties props){
        try {
            return new DCMConfigHandler().deployCollection(props);
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Error while processing deployCollection", ex);
        }
        return props;
    }
    public Properties persistAndDeployCollection(Properties props){
        try {
            return new DCMConfigHandler().persistAndDeployCollection(props);
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Error while processing persistAndDeployCollection", ex);
        }
        return props;
    }
    public Properties persistAndDeployModifiedCollection(Properties props){
        try {
            return new DCMConfigHandler().persistAndDeployModifiedCollection(props);
        }catch (Exception ex){
            logger.log(Level.SEVERE,"Error while processing persistAndDeployModifiedCollection", ex);
        }
        return props;
    }
}
