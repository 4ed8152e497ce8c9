/*
 * Filters and orders the query behind a computer list view using request parameters. setCriteria
 * ANDs up to three equality filters: device type (dt), device status (deviceTypeCountStatus) and
 * OS platform (platform). An absent value or "all" adds no filter. It then routes the query
 * through SecurityComputerQueryProvider, ensures a sort column, and hands the query to the parent
 * class. processPreRendering only delegates to the parent.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class DeviceSystemAction extends DCViewRetrieverAction{
    private static Logger logger = Logger.getLogger("WebClientLogger");

    private static String sourceClass = DeviceSystemAction.class.getName();

    public DeviceSystemAction() {
        
    }
    @Override
    public String processPreRendering(ViewContext viewCtx,HttpServletRequest request,HttpServletResponse response,String viewUrl) throws Exception
    {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }
    /**
     * The query returned by SecurityComputerQueryProvider is the one that receives the sort column
     * and the criteria. Example: dt=2, deviceTypeCountStatus=all and platform=1 give
     * DEVICE_TYPE_ID = 2 AND OS_PLATFORM = 1. Any exception is only logged, leaving the query with
     * whatever changes were made before it.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx)
    {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, "{0} : {1}",new Object[]{sourceClass,sourceMethod});
        String viewName = "";
        try {
            HttpServletRequest request = viewCtx.getRequest();
            viewName = viewCtx.getUniqueId();
            Criteria criteria=null;
            String status=request.getParameter("deviceTypeCountStatus");
            String deviceType=request.getParameter("dt");
            String platformID=request.getParameter("platform");
            // 0 is the equality comparator
            if(deviceType!=null && !deviceType.equalsIgnoreCase("all")){
                // The first filter starts the chain and later ones are ANDed onto it; the same
                // pattern repeats for status and platform.
                if(criteria==null)              
                    criteria = new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL);
                else
                    criteria = criteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), deviceType, QueryConstants.EQUAL));
                }
            if(status!=null && !status.equalsIgnoreCase("all")){                
                if(criteria==null)              
                    criteria = new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID"), status, QueryConstants.EQUAL);
                else
                    criteria = criteria.and(new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "STATUS_ID"), status, QueryConstants.EQUAL));
                }
            // The returned query replaces the parameter for all later steps, including the sort
            // check and the final setCriteria.
            selectQuery=SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            if(platformID!=null && !platformID.equalsIgnoreCase("all")){                
                if(criteria==null)              
                    criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
                else
                    criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL));
                }
            List sortColumns = selectQuery.getSortColumns();
            // A view with no sort column gets one on Resource.RESOURCE_ID, so rows come back in a
            // stable order.
            if(sortColumns.size() < 1){
                SortColumn sc = new SortColumn("Resource", "RESOURCE_ID", true);
                selectQuery.addSortColumn(sc); 
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}",new Object[]{sourceClass,sourceMethod,viewName});
            }
            // When all three parameters are absent or "all", criteria is still null here.
            selectQuery.setCriteria(criteria);
            // The parent's setCriteria is called last, with the query already filtered and sorted.
            super.setCriteria(selectQuery,viewCtx);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}",new Object[]{sourceClass,sourceMethod,viewName});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: viewName {2} Exception {3}",new Object[]{sourceClass,sourceMethod,viewName,ex});
        }        
    }    
    /**
     * Wraps a value as {"count": value}, using 0 when the value is null.
     */
    private JSONObject getCountObject(Object value)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("count", (value!=null)?value:0);
        return jsonObject;
    }
}
