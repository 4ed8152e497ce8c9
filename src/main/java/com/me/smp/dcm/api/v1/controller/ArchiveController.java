/*
 * Serves the "archive" REST endpoints that list archived files, load selected archive files, and
 * clear data already loaded from them. Every call first resolves the current customer through
 * CustomerInfoUtil and then hands the work to a new ArchiveFileService. Listing also reads the
 * device control archive settings from ArchiveDataProvider, and it asks for file names only when
 * those settings are enabled. Each endpoint logs an unexpected exception and turns it into a 500
 * DCAPIException. The shared static logger is the only state kept between requests.
 */
package com.me.smp.dcm.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.api.v1.model.ArchiveFileWrapperBean;
import com.me.smp.dcm.api.v1.service.ArchiveFileService;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("archive")
public class ArchiveController {
    private static Logger logger = Logger.getLogger("SMPAPILogger");

    @GET
    @Path("/archivefiles")
    @Produces({"application/json","text/plain"})
    public ArchiveFileWrapperBean getAllArchivedFiles(@QueryParam ("type") Integer type, @QueryParam ("start") String start, @QueryParam ("end") String end) throws DCAPIException {
        ArchiveFileWrapperBean archiveFileWrapperBean = new ArchiveFileWrapperBean();
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // The type must be positive to trigger a lookup, so a missing or zero type skips both
            // the settings read and the service call.
            if(type != null && type > 0) {
                archiveFileWrapperBean.setType(type);
                HashMap<String,Object> archiveSettingMap = new ArchiveDataProvider().getArchiveSettings(customerId,AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);
                // isEnabled is read through toString and Boolean.parseBoolean, so a stored "TRUE"
                // or Boolean true both enable the listing. A missing path is passed to the service
                // as an empty string.
                if(archiveSettingMap.containsKey("isEnabled") && Boolean.parseBoolean(archiveSettingMap.get("isEnabled").toString())){
                    archiveFileWrapperBean.setArchiveFiles(new ArchiveFileService().getAllArchivedFileNames(archiveSettingMap.get("path") != null ? archiveSettingMap.get("path").toString() : "",type,customerId,start,end));
                }
            }
            // The response is normalised so clients never receive a null list. For example, type=2
            // with archiving disabled leaves the files unset, so the response goes back as type 0
            // with an empty list.
            if(archiveFileWrapperBean.getArchiveFiles() == null) {
                archiveFileWrapperBean.setType(0);
                archiveFileWrapperBean.setArchiveFiles(new ArrayList<String>());
            }
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while fetching archived file names response" , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return archiveFileWrapperBean;
    }
    @POST
    @Path("/load/archivefiles")
    @Produces({"application/json","text/plain"})
    @Consumes({"application/json","text/plain"})
    public CreatedWrapperBean loadSelectedFiles(ArchiveFileWrapperBean archiveFileWrapperBean) throws DCAPIException {
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        try {
            // Loading requires a type of at least 1, so null or 0 is rejected with 400 before any
            // service work.
            if (archiveFileWrapperBean.getType() == null || archiveFileWrapperBean.getType() < 1) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided type id is not valid");
            }
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            new ArchiveFileService().loadArchiveFiles(archiveFileWrapperBean, customerId);
        }catch(DCAPIException sme){
            logger.log(Level.SEVERE, "Exception while forming uploadDeviceInstancePaths response", sme);
            throw sme;
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while loading selected archived files: " , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        // Nothing is set on this bean, so a successful load returns an empty CreatedWrapperBean.
        return createdWrapperBean;
    }
    @PUT
    @Path("/clearloadeddata/{type}")
    @Produces({"application/json","text/plain"})
    @Consumes({"application/json","text/plain"})
    public CreatedWrapperBean clearLoadedFileData(@PathParam("type") Integer type) throws DCAPIException {
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        try {
            // Unlike loading, clearing accepts type 0 and rejects only null or negative values.
            if (type == null || type < 0) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided type id is not valid");
            }
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // The response ID echoes the requested type on success and is -1 when the service
            // reports failure. For example, type 3 cleared gives iD 3.
            if (new ArchiveFileService().clearloadedFileData(customerId, loginId,type)) {
                createdWrapperBean.setiD(new Long(type.toString()));
            } else {
                createdWrapperBean.setiD(-1L);
            }
        }catch(DCAPIException sme){
            logger.log(Level.SEVERE, "Exception while forming uploadDeviceInstancePaths response", sme);
            throw sme;
        }catch (Exception ex){
            logger.log(Level.SEVERE , "Exception while loading selected archived files: " , ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return createdWrapperBean;
    }
}
