/*
 * Exposes REST endpoints under "fileextn" for listing file extensions and extension groups,
 * reading one group's extensions, and creating, updating and deleting groups. Each handler takes
 * the current customer ID from CustomerInfoUtil and calls a new FileExtnDataProvider. Reads turn
 * the provider's HashMaps into beans with fillDataFromMap, and writes turn a bean into a map with
 * fetchMap. Any exception is logged and rethrown as a DCAPIException with status 500 and
 * INTERNAL_ERROR. The three write handlers also add an event-log entry with a success or failure
 * event ID, and in a finally block they write a security one-line log entry whose method name
 * shows the outcome.
 */
package com.me.smp.dcm.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.dcm.api.v1.model.FileExtensionBean;
import com.me.smp.dcm.api.v1.model.FileExtensionWrapper;
import com.me.smp.dcm.api.v1.model.FileExtnGroupBean;
import com.me.smp.dcm.api.v1.model.FileExtnGroupWrapper;
import com.me.smp.dcm.api.v1.model.FileExtnGroupsWrapper;
import com.me.smp.dcm.core.dataprovider.dcm.FileExtnDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

import org.json.simple.JSONObject;

@Path("fileextn")
public class FileExtensionController
{
  /**
   * One static logger, shared by every handler in this resource.
   */
  private static Logger logger = Logger.getLogger("SMPAPILogger");
  
  /**
   * Passes the search string and the raw paging strings to the provider, then wraps one bean per
   * returned row.
   */
  @GET
  @Path("/fileextensions")
  @Produces({"application/json", "text/plain"})
  public FileExtensionWrapper getAllFileExtensions(@QueryParam("smart") String smart, @QueryParam("searchStr") String computerStr, @QueryParam("startIndex") String startIndex, @QueryParam("limit") String limit)
    throws DCAPIException
  {
    FileExtensionWrapper fileExtensionWrapper = new FileExtensionWrapper();
    try
    {
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      List<FileExtensionBean> fileExtns = new ArrayList();
      Boolean isCountFiltered = Boolean.valueOf(false);
      // Only a case-insensitive "true" turns on count filtering, so "TRUE" enables it while "yes",
      // "1" or a missing parameter leave it false.
      if ((smart != null) && (Boolean.parseBoolean(smart))) {
        isCountFiltered = Boolean.valueOf(true);
      }
      FileExtnDataProvider dataProvider = new FileExtnDataProvider();
      
      // startIndex and limit go to the provider unparsed, so checking them and choosing defaults
      // is the provider's job here, unlike in getFileExtensionGroups.
      List<HashMap<String, Object>> mapList = dataProvider.getAllFileExtensions(customerID, computerStr, startIndex, limit, isCountFiltered);
      // Beans keep the provider's row order, and an empty result gives a wrapper with an empty
      // list rather than an error.
      for (HashMap<String, Object> map : mapList)
      {
        FileExtensionBean fileExtensionBean = new FileExtensionBean();
        fileExtensionBean.fillDataFromMap(map);
        fileExtns.add(fileExtensionBean);
      }
      fileExtensionWrapper.setFileExtensions(fileExtns);
      return fileExtensionWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming getFileExtensionGroups response", ex);
      // Every failure, including provider errors, reaches the client as a generic 500, and the
      // full exception appears only in the server log.
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
  }
  
  @GET
  @Path("/extensiongroups")
  @Produces({"application/json", "text/plain"})
  public FileExtnGroupsWrapper getFileExtensionGroups(@QueryParam("smart") String smart, @QueryParam("searchStr") String searchStr, @QueryParam("startIndex") String startIndex, @QueryParam("limit") String limit)
    throws DCAPIException
  {
    // These zeros are what the provider receives whenever the paging parameters are missing or
    // rejected below.
    Integer sIndex = Integer.valueOf(0);
    Integer count = Integer.valueOf(0);
    
    FileExtnGroupsWrapper fileExtnGroupsWrapper = new FileExtnGroupsWrapper();
    List<FileExtnGroupBean> fileExtnGroups = new ArrayList();
    try
    {
      Boolean isCountFiltered = Boolean.valueOf(false);
      if ((smart != null) && (Boolean.parseBoolean(smart))) {
        isCountFiltered = Boolean.valueOf(true);
      }
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      logger.log(Level.INFO, "Invoked getFileExtensionGroups API");
      // Both values must be present and valid before either is used. For example, startIndex "10"
      // with limit "25" gives 10 and 25, while startIndex "10" with limit "0" leaves both at 0. A
      // non-numeric value throws NumberFormatException, which the catch turns into a 500.
      if ((startIndex != null) && (Integer.parseInt(startIndex) >= 0) && (limit != null) && (Integer.parseInt(limit) > 0))
      {
        sIndex = Integer.valueOf(Integer.parseInt(startIndex));
        count = Integer.valueOf(Integer.parseInt(limit));
      }
      List<HashMap<String, Object>> mapList = new FileExtnDataProvider().getAllFileExtnGroups(customerID, searchStr, sIndex.intValue(), count.intValue(), isCountFiltered);
      for (HashMap<String, Object> map : mapList)
      {
        FileExtnGroupBean fileExtnGroupBean = new FileExtnGroupBean();
        fileExtnGroupBean.fillDataFromMap(map);
        fileExtnGroups.add(fileExtnGroupBean);
      }
      fileExtnGroupsWrapper.setExtensiongroups(fileExtnGroups);
      
      // This logs the requested limit held in count, not the number of groups actually returned.
      logger.log(Level.FINEST, "gathered getFileExtensionGroups count: {0}", count);
      return fileExtnGroupsWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming getFileExtensionGroups response", ex);
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
  }
  
  /**
   * Fills a full group bean from the provider's map but returns only its list of file extensions,
   * dropping the group's other fields.
   */
  @GET
  @Path("/extensiongroups/{extnGrpId}/fileextension")
  @Produces({"application/json", "text/plain"})
  public FileExtensionWrapper getFileExtensionGroup(@PathParam("extnGrpId") Long extnGrpId)
    throws DCAPIException
  {
    FileExtensionWrapper fileExtensionWrapper = null;
    try
    {
      fileExtensionWrapper = new FileExtensionWrapper();
      FileExtnGroupBean fileExtnGroupBean = new FileExtnGroupBean();
      
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      HashMap<String, Object> map = new FileExtnDataProvider().getFileExtensionGroup(extnGrpId, customerID);
      fileExtnGroupBean.fillDataFromMap(map);
      fileExtensionWrapper.setFileExtensions(fileExtnGroupBean.getFileExtensions());
      return fileExtensionWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming getFileExtensionGroup response", ex);
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
  }
  
  @POST
  @Path("/extensiongroups")
  @Produces({"application/json", "text/plain"})
  @Consumes({"application/json", "text/plain"})
  public FileExtnGroupWrapper addFileExtnGroup(FileExtnGroupWrapper fileExtnGroupWrapper)
    throws DCAPIException
  {
    logger.log(Level.INFO, "Invoked addFileExtnGroup API");
    // These success values are the defaults, and the catch block replaces them so the event log
    // and the finally-block security log report a failure instead.
    String i18n = "smp.dcm.event.FILE_EXTN_GROUP_CREATION_SUCCESS";
    int eventId = 15900;
    // If a failure happens before these are assigned, the failure event is logged with an empty
    // user name and null remarks.
    String loginUser = "";
    Object remarksArgs = null;
    String oneLineMethodName = "FILE_EXTN_GROUP_CREATION_SUCCESS";
    JSONObject oneLineLoggerObj = new JSONObject();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    try
    {
      loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
      // The group's extension value is used both as the event-log remark and as EXTN_GRP_NAME in
      // the security log. A request body without a group causes a NullPointerException here, which
      // the catch handles as a failure.
      remarksArgs = fileExtnGroupWrapper.getExtensiongroup().getExtn();
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      oneLineLoggerObj.put("EXTN_GRP_NAME", remarksArgs);
      FileExtnGroupBean fileExtnGroupBean = fileExtnGroupWrapper.getExtensiongroup();
      // Boolean.FALSE asks the provider for an insert, and the ID it returns is set on the
      // request's own bean, so the response echoes the submitted group with its new ID.
      fileExtnGroupBean.setId(new FileExtnDataProvider().addUpdateFileExtnGroup(fileExtnGroupBean.fetchMap(), Boolean.FALSE, customerID));
      fileExtnGroupWrapper.setExtensiongroup(fileExtnGroupBean);
      // The success event is added only after the save succeeds. If this call itself throws, the
      // catch still records a failure event.
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      return fileExtnGroupWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming addFileExtnGroup response", ex);
      i18n = "smp.dcm.event.FILE_EXTN_GROUP_CREATION_FAILED";
      eventId = 15901;
      oneLineMethodName = "FILE_EXTN_GROUP_CREATION_FAILED";
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
    finally
    {
      // Runs on both success and failure. Its method name is the success value unless the catch
      // replaced it, and its JSON object is empty if the failure came before EXTN_GRP_NAME was
      // put.
      SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
    }
  }
  
  /**
   * Works like addFileExtnGroup, but takes the group ID from the path and asks the provider for an
   * update.
   */
  @PUT
  @Path("/extensiongroups/{extnGrpId}")
  @Produces({"application/json", "text/plain"})
  @Consumes({"application/json", "text/plain"})
  public FileExtnGroupWrapper updateFileExtnGroup(FileExtnGroupWrapper fileExtnGroupWrapper, @PathParam("extnGrpId") String extnGrpId)
    throws DCAPIException
  {
    logger.log(Level.INFO, "Invoked updateFileExtnGroup API");
    String i18n = "smp.dcm.event.FILE_EXTN_GROUP_UPDATION_SUCCESS";
    int eventId = 15902;
    String loginUser = "";
    Object remarksArgs = null;
    String oneLineMethodName = "FILE_EXTN_GROUP_UPDATION_SUCCESS";
    JSONObject oneLineLoggerObj = new JSONObject();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    try
    {
      loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
      remarksArgs = fileExtnGroupWrapper.getExtensiongroup().getExtn();
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      oneLineLoggerObj.put("EXTN_GRP_NAME", remarksArgs);
      FileExtnGroupBean fileExtnGroupBean = fileExtnGroupWrapper.getExtensiongroup();
      // The ID from the path overrides any ID in the request body and must be set before fetchMap
      // so that the map carries it. A non-numeric ID throws here and is logged as a failed update.
      fileExtnGroupBean.setId(Long.parseLong(extnGrpId));
      // Boolean.TRUE selects the update branch, and the bean's ID is then replaced with whatever
      // value the provider returns.
      fileExtnGroupBean.setId(new FileExtnDataProvider().addUpdateFileExtnGroup(fileExtnGroupBean.fetchMap(), Boolean.TRUE, customerID));
      fileExtnGroupWrapper.setExtensiongroup(fileExtnGroupBean);
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      return fileExtnGroupWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming updateFileExtnGroup response", ex);
      i18n = "smp.dcm.event.FILE_EXTN_GROUP_UPDATION_FAILED";
      eventId = 15903;
      oneLineMethodName = "FILE_EXTN_GROUP_UPDATION_FAILED";
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
    finally
    {
      SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
    }
  }
  
  /**
   * Deletes a group through a PUT on a delete subpath with no request body, and replies with a
   * wrapper whose group bean holds only an ID.
   */
  @PUT
  @Path("/extensiongroups/delete/{extnGrpId}")
  @Produces({"application/json", "text/plain"})
  public FileExtnGroupWrapper deleteFileExtension(@PathParam("extnGrpId") String extnGrpId)
    throws DCAPIException
  {
    logger.log(Level.INFO, "Invoked deleteFileExtnGroup API");
    String i18n = "smp.dcm.event.FILE_EXTN_GROUP_DELETED_SUCCESS";
    int eventId = 15904;
    String loginUser = "";
    Object remarksArgs = null;
    String oneLineMethodName = "FILE_EXTN_GROUP_DELETED_SUCCESS";
    JSONObject oneLineLoggerObj = new JSONObject();
    
    FileExtnGroupWrapper fileExtnGroupWrapper = new FileExtnGroupWrapper();
    FileExtnGroupBean fileExtnGroupBean = new FileExtnGroupBean();
    
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    try
    {
      FileExtnDataProvider fileExtnDataProvider = new FileExtnDataProvider();
      Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
      loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
      // The group's name is read before deleting, so it is still available for the event log and
      // security log once the row is gone. A non-numeric ID fails here, before anything is
      // deleted.
      remarksArgs = fileExtnDataProvider.getFileExtensionName(Long.valueOf(Long.parseLong(extnGrpId)), customerID);
      oneLineLoggerObj.put("EXTN_GRP_NAME", remarksArgs);
      // The value returned by deleteFileExtnGroup becomes the only populated field of the response
      // bean.
      fileExtnGroupBean.setId(Long.valueOf(fileExtnDataProvider.deleteFileExtnGroup(Long.parseLong(extnGrpId), customerID)));
      fileExtnGroupWrapper.setExtensiongroup(fileExtnGroupBean);
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      return fileExtnGroupWrapper;
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Exception while forming addFileExtnGroup response", ex);
      i18n = "smp.dcm.event.FILE_EXTN_GROUP_DELETED_FAILED";
      eventId = 15905;
      oneLineMethodName = "FILE_EXTN_GROUP_DELETED_FAILED";
      dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, 
        remarksArgs, true);
      throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex
        .getStackTrace(), new String[0]);
    }
    finally
    {
      // Logs success or failure under the same category as the other write handlers, using the
      // group name looked up before the delete when that lookup succeeded.
      SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
    }
  }
}
