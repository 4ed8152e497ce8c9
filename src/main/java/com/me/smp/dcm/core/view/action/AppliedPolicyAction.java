/*
 * Web view action that narrows the applied-policy list to the policies linked to one whitelist. It
 * reads `whitelistId` and `platform` from the request. It adds criteria and a default sort to the
 * view's `SelectQuery` and then hands the query to the parent `setCriteria`.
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

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppliedPolicyAction extends DCViewRetrieverAction
{

	private static Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = AppliedPolicyAction.class.getName();

	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String url) throws Exception {

		return super.processPreRendering(viewCtx, request, response, url);
	}

	/**
	 * Any failure, including a missing whitelist ID, is logged and rethrown as a RuntimeException,
	 * so the parent `setCriteria` is reached only on success.
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
	{
		String sourceMethod = "setCriteria";
		logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass,sourceMethod});
		String viewName = "";
		try 
		{
			HttpServletRequest request = viewCtx.getRequest();
			viewName = viewCtx.getUniqueId();

			String whitelistId = request.getParameter("whitelistId");
			String platformID = request.getParameter("platform");
			request.getParameter("Device");

			Criteria criteria = null;
			// Deleted policies are always excluded before any request-based filter is added.
			criteria = new Criteria(Column.getColumn("Policy","IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);

			// This check runs for every view name, not just `AppliedPolicyView`: a null, empty or
			// "0" whitelist ID aborts the request.
			if(whitelistId == null || whitelistId.isEmpty() || whitelistId.equals("0")) {
				throw new Exception("whiteListId is required for appliedPolicyView");
			}
			if (viewName.equalsIgnoreCase("AppliedPolicyView")) 
			{
				if (whitelistId != null) 
				{
					if(criteria == null){
						criteria = new Criteria(Column.getColumn("PolicyToWhitelistRel","WHITELIST_ID"), whitelistId, QueryConstants.EQUAL);
					}else{
						criteria = criteria.and(new Criteria(Column.getColumn("PolicyToWhitelistRel","WHITELIST_ID"), whitelistId, QueryConstants.EQUAL));
					}
				}
				// A platform of "all", in any letter case, or an absent parameter leaves platforms
				// unfiltered; for example, whitelistId=4 and platform=all gives IS_DELETED = false
				// AND WHITELIST_ID = '4'.
				if (platformID != null && !platformID.equalsIgnoreCase("all")) {
					if(criteria == null) {
						criteria = new Criteria(Column.getColumn("Policy","PLATFORM_ID"), platformID, QueryConstants.EQUAL);
					}
					else {
						criteria = criteria.and(new Criteria(Column.getColumn("Policy","PLATFORM_ID"), platformID, QueryConstants.EQUAL));
					}
				}
				List sortColumns = selectQuery.getSortColumns();
				// Policy name becomes the sort only when the view brings no sort of its own, so a
				// user-chosen sort is kept.
				if(sortColumns.size()<1)
				{
					selectQuery.addSortColumn(new SortColumn("Policy","POLICY_NAME",false));
					logger.log(Level.INFO,"{0} : {1} :: SortColumn added manually for the viewName: {2}",new Object[]{sourceClass, sourceMethod, viewName});
				}
				// Replaces any criteria already on the query with the combined criteria built
				// above.
				selectQuery.setCriteria(criteria);

				RelationalAPI.getInstance().getSelectSQL(selectQuery); 

				logger.log(Level.INFO,"Finished {0} : {1} :: for the viewName: {2}",new Object[]{sourceClass, sourceMethod, viewName});
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"{0} : {1} :: viewName {2} Exception {3}",new Object[]{sourceClass,sourceMethod,viewName,ex});
			throw new RuntimeException(ex);
		}
		super.setCriteria(selectQuery, viewCtx);
	}

}
