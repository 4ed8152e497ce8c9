/*
 * Supplies the device control dashboard's chart data by mapping each graph or view name to one
 * data call. Each public method reads optional keys from the request parameter map and adds the
 * current customer id; most also add the logged-in user id. It then hands these to
 * DCMGraphDataProvider or DCMCardDataUtil and returns the result as a map, graph entries or a JSON
 * array. Names that getChartProps and getGraphColumnsWithValues don't recognise fall back to
 * GraphDataProducer. getCardNameFromFilter rewrites a file-extension view name into its group
 * form, and both group names are also case labels in getGraphColumnsWithValues.
 */
package com.me.smp.dcm.core.dashboard;

import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.smp.dcm.core.dataprovider.dcm.DCMGraphDataProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DCMGraphDataProducerImpl extends GraphDataProducer {

    /**
     * Returns the superclass's chart properties unchanged for every graph name.
     */
    @Override
    public HashMap<String, String> getChartProps(String graphName,
            HashMap parameterMap) throws Exception {
        HashMap<String, String> chartProps = null;
        chartProps = super.getChartProps(graphName, parameterMap);
        return chartProps;
    }

    /**
     * Returns per-category counts for the three policy summary charts, matching the name
     * case-insensitively; any other name returns null. The graph id goes to the provider as null
     * when the parameter map has no graphId key.
     */
    public HashMap<String, Long> getGraphValues(String name, HashMap parameterMap) throws Exception {
        HashMap<String,Long> data = null;
        Long techId = null;
        Long custId = null;
        Long graphId = null;
        custId = CustomerInfoUtil.getInstance().getCustomerId();
        if (!parameterMap.isEmpty() && parameterMap.containsKey("graphId")) {
              // The value is parsed from its string form, so a Long or a numeric String both work;
              // a non-numeric value throws NumberFormatException out of this method.
              graphId = Long.parseLong(parameterMap.get("graphId").toString());
             }
        if ("policy_whitelist_summary_dcm".equalsIgnoreCase(name)) 
	{
		data = new DCMGraphDataProvider().getPolicyWhiteListCounts(graphId,custId);
	}
        else if ("policy_deployment_summary_dcm".equalsIgnoreCase(name)) 
	{
		data = new DCMGraphDataProvider().getPolicySystemCounts(graphId,custId);
	}
        else if ("policy_group_deployment_summary_dcm".equalsIgnoreCase(name)) 
	{
		data = new DCMGraphDataProvider().getPolicyGroupSystemCounts(graphId,custId);
	}
        return data;
    }
    
    /**
     * Needs viewName as a String, filterId as a Long and a non-null filterValue, or it throws.
     * Only the two file-extension views can change: for example, "file_extn_to_machine" with
     * filter "FileExtnGroup" and value "true" becomes "file_extn_group_to_machine". Every other
     * view name is returned as given.
     */
    public String getCardNameFromFilter(Properties parameterprop) throws Exception {
       String sourceMethod = "getCardNameFromFilter";
        String viewName=(String)parameterprop.get("viewName");
        Long filterId = (Long) parameterprop.get("filterId");
        String valueName = parameterprop.get("filterValue").toString();
        // The filter name is looked up from its id through the DCM metadata API, and only the name
        // "FileExtnGroup" triggers the rewrite.
        String filterName=DCMApiFactoryProvider.getDCMMetaDataApi().getFilterName(filterId);
        if (viewName.equals("file_extn_from_machine")) {
             if (filterName.equals("FileExtnGroup") && valueName.equalsIgnoreCase("TRUE")) {
                 viewName = "file_extn_group_from_machine";
             }
         } else if (viewName.equals("file_extn_to_machine")) {
             if (filterName.equals("FileExtnGroup") && valueName.equalsIgnoreCase("TRUE")) {
                 viewName = "file_extn_group_to_machine";
             }
         }
        return viewName;
    } 
    
    /**
     * Builds one Properties object from the optional componentId, dashType and graphFilterVal
     * parameters plus the customer and login ids, and passes it to the DCMCardDataUtil method that
     * fits the graph.
     */
    @Override
    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap parameterMap) throws Exception {
         LinkedList<GraphEntry> graphEntries = new LinkedList<>();
        Long resourceId = null;
        // Properties is a Hashtable, so a parameter key present with a null value makes put throw
        // NullPointerException.
        Properties properties = new Properties();
         if (!parameterMap.isEmpty() && parameterMap.containsKey("resourceId")) {
              resourceId = Long.parseLong(parameterMap.get("resourceId").toString());
        }
	 if (!parameterMap.isEmpty() && parameterMap.containsKey("componentId")) {
              properties.put("componentId", parameterMap.get("componentId"));
        }
	 if (!parameterMap.isEmpty() && parameterMap.containsKey("dashType")) {
              properties.put("dashType", parameterMap.get("dashType"));
        }if (!parameterMap.isEmpty() && parameterMap.containsKey("graphFilterVal")) {
              properties.put("graphFilterVal", parameterMap.get("graphFilterVal"));
        }
        DCMCardDataUtil dcmCardDataUtil = new DCMCardDataUtil();
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // Each file-extension case differs from its pair only in the fromMacine flag: true for the
        // from_machine names and false for the to_machine names. The extension and extension-group
        // names call different DCMCardDataUtil methods.
        switch (graphName) {
            case "file_extn_from_machine":
                properties.put("custId", custId);
                properties.put("techId", techId);
                properties.put("fromMacine", true);
                graphEntries = dcmCardDataUtil.getFileCountByExtnGraphEntries(properties);
                break;
            case "file_extn_to_machine":
                properties.put("custId", custId);
                properties.put("techId", techId);
                properties.put("fromMacine", false);
                graphEntries = dcmCardDataUtil.getFileCountByExtnGraphEntries(properties);
                break;
            case "file_extn_group_from_machine": 
                properties.put("custId", custId);
                properties.put("techId", techId);
                properties.put("fromMacine", true);
                graphEntries = dcmCardDataUtil.getFileCountByExtnGroupGraphEntries(properties);
                break;
            case "file_extn_group_to_machine": 
                properties.put("custId", custId);
                properties.put("techId", techId);
                properties.put("fromMacine", false);
                graphEntries = dcmCardDataUtil.getFileCountByExtnGroupGraphEntries(properties);
                break;    
            // The blocked-device cases set no direction flag.
            case "computer_block_device":
                properties.put("custId", custId);
                properties.put("techId", techId);
                graphEntries = dcmCardDataUtil.getBlockedDeviceCountByComputer(properties);
                break;
            case "user_block_device":
                properties.put("custId", custId);
                properties.put("techId", techId);
                graphEntries = dcmCardDataUtil.getBlockedDeviceCountByUser(properties);
                break;  
            default:
                // The superclass gets the original parameter map, not the Properties built above,
                // so no custId or techId is added for these graphs.
                graphEntries = super.getGraphColumnsWithValues(graphName, parameterMap);
                break;
        
        }
         
        return graphEntries; 
    }

    /**
     * Wraps trend data in the area-chart shape [{"type":"area","data":[series]}]. For any graph
     * name other than the two trend names, the series stays empty and the result is
     * [{"type":"area","data":[[]]}].
     */
    public JSONArray getGraphDataForAreaMap(String graphName, HashMap parameterMap) throws Exception {
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        JSONArray chartDataArray= new JSONArray();
        JSONObject chartObj = new JSONObject();
        chartObj.put("type","area");
        Properties properties = new Properties();
	 if (!parameterMap.isEmpty() && parameterMap.containsKey("componentId")) {
              properties.put("componentId", parameterMap.get("componentId"));
        }
	 if (!parameterMap.isEmpty() && parameterMap.containsKey("dashType")) {
              properties.put("dashType", parameterMap.get("dashType"));
        }if (!parameterMap.isEmpty() && parameterMap.containsKey("graphFilterVal")) {
              properties.put("graphFilterVal", parameterMap.get("graphFilterVal"));
        }
        JSONArray dataArray = new JSONArray();
        DCMCardDataUtil dcmCardDataUtil = new DCMCardDataUtil();
        switch (graphName) {
            case "device_connect_trend":
                properties.put("custId", custId);
                properties.put("techId", techId);
                dataArray = dcmCardDataUtil.getDeviceTrendsCount(properties);
                break;
            case "new_device_connect_trend":
                properties.put("custId", custId);
                properties.put("techId", techId);
                // onlyNew is the one setting that sets the new-device trend apart from the
                // all-device trend; both use the same count method.
                properties.put("onlyNew", true);
                dataArray = dcmCardDataUtil.getDeviceTrendsCount(properties);
                break;
        }
        // The series is nested inside an outer array, so "data" holds a list of series with
        // exactly one entry.
        JSONArray dataArrOuter = new JSONArray();
        dataArrOuter.add(dataArray);
        chartObj.put("data",dataArrOuter);
        chartDataArray.add(chartObj);
        return chartDataArray;
    }

    /**
     * Only "device_restrictions_summary" yields data; any other name returns an empty array. This
     * call passes the user id under the key loginId, not techId.
     */
    public JSONArray getGraphDataForMultipleBar(String graphName, HashMap parameterMap) throws Exception {
        JSONArray chartData = new JSONArray();
        long custId = CustomerInfoUtil.getInstance().getCustomerId();
        long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        Properties properties = new Properties();
        switch (graphName) {
            case "device_restrictions_summary":
                properties.put("custId", custId);
                properties.put("loginId", loginId);
                chartData = new DCMCardDataUtil().getDeviceRestrictionsSummary(properties);
                break;
        }
        return chartData;
    }
}
