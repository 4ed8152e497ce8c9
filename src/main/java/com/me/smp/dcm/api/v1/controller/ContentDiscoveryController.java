/*
 * Provides read-only "contentdiscovery" endpoints that return the root directories found on a
 * computer, the details of one root directory, and the details of one sub-directory under a root.
 * Each method parses its string path IDs with Long.parseLong and fetches map data from a new
 * ContentDiscoveryDataProvider. The response beans fill themselves from those maps through
 * fillDataFromMap. Any failure, including a non-numeric ID, is logged and reported as a 500
 * internal error rather than a 400.
 */
package com.me.smp.dcm.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.smp.dcm.api.v1.model.RootDirectoryBasicBean;
import com.me.smp.dcm.api.v1.model.RootDirectoryDetailsWrapperBean;
import com.me.smp.dcm.api.v1.model.RootDirectoryWrapperBean;
import com.me.smp.dcm.api.v1.model.SubDirectoryDetailsWrapperBean;
import com.me.smp.dcm.core.dataprovider.contentdiscovery.ContentDiscoveryDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("contentdiscovery")
public class ContentDiscoveryController {
    private static Logger logger = Logger.getLogger("SMPAPILogger");

    @GET
    @Path("/roots/{computerID}")
    @Produces({"application/json","text/plain"})
    public RootDirectoryWrapperBean getDiscoveredRootDirectories(@PathParam("computerID") String computerID) throws DCAPIException {
        RootDirectoryWrapperBean rootDirectoryWrapperBean = new RootDirectoryWrapperBean();
        try {
            // A computerID such as "abc" makes parseLong throw NumberFormatException, which the
            // catch below reports as a 500.
            List<HashMap<String,Object>> mapList = new ContentDiscoveryDataProvider().getResourceRootDirectory(Long.parseLong(computerID));
            List<RootDirectoryBasicBean> rootDirectoryBasicBeans = new ArrayList<RootDirectoryBasicBean>();
            // Each row map becomes one RootDirectoryBasicBean in the provider's order, and an
            // empty result gives an empty list in the response.
            for(HashMap<String,Object> map : mapList){
                RootDirectoryBasicBean rootDirectoryBasicBean = new RootDirectoryBasicBean();
                rootDirectoryBasicBean.fillDataFromMap(map);
                rootDirectoryBasicBeans.add(rootDirectoryBasicBean);
            }
            rootDirectoryWrapperBean.setRootDirectoryBasicBeans(rootDirectoryBasicBeans);
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while forming response" , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
         return rootDirectoryWrapperBean;
    }
    @GET
    @Path("/root/{rootDirectiveID}")
    @Produces({"application/json","text/plain"})
    public RootDirectoryDetailsWrapperBean getRootDirectoryDetails(@PathParam("rootDirectiveID") String rootDirectiveID) throws DCAPIException {
        RootDirectoryDetailsWrapperBean rootDirectoryDetailsWrapperBean = null;
        try {
            // Building the bean inside the try means a failure is thrown as an exception, so the
            // null initial value is never returned.
            rootDirectoryDetailsWrapperBean = new RootDirectoryDetailsWrapperBean();
            rootDirectoryDetailsWrapperBean.fillDataFromMap(new ContentDiscoveryDataProvider().getRootDirectoryDetails(Long.parseLong(rootDirectiveID)));
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while forming response" , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return rootDirectoryDetailsWrapperBean;
    }
    @GET
    @Path("/root/{rootDirectiveID}/sub/{subDirectoryID}")
    @Produces({"application/json","text/plain"})
    public SubDirectoryDetailsWrapperBean getRootDirectoryDetails(@PathParam("rootDirectiveID") String rootDirectiveID,@PathParam("subDirectoryID") String subDirectoryID) throws DCAPIException {
        SubDirectoryDetailsWrapperBean subDirectoryDetailsWrapperBean = null;
        try {
            subDirectoryDetailsWrapperBean = new SubDirectoryDetailsWrapperBean();
            subDirectoryDetailsWrapperBean.fillDataFromMap(new ContentDiscoveryDataProvider().getSubDirectoryDetails(Long.parseLong(rootDirectiveID),Long.parseLong(subDirectoryID)));
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while forming response" , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return subDirectoryDetailsWrapperBean;
    }
}
