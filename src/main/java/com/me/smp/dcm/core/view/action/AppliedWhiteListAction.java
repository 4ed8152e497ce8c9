/*
 * Web view action for the whitelists applied to one policy, taken from the `pid` request
 * parameter, with a per-whitelist device count. For `AppliedWhiteListView` it builds a grouped
 * sub-query over `WhitelistToDevice` and inner-joins it to `WhitelistDetails` as a derived table.
 * It exposes the count as `DEVICE_COUNT`. After that, every view gets grouping on all selected
 * columns, a default sort, and the parent `setCriteria`.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppliedWhiteListAction extends DCViewRetrieverAction
{

	private static Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = AppliedWhiteListAction.class.getName();

	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String url) throws Exception {

		return super.processPreRendering(viewCtx, request, response, url);
	}

	/**
	 * Unlike `AppliedPolicyAction`, exceptions here are logged and not rethrown, so rendering goes
	 * on with whatever query changes were made before the failure.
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
			// For any view other than `AppliedWhiteListView` this stays null, and that null is
			// what gets set on the query at the `setCriteria` call after the view branch.
			Criteria criteria = null;
			logger.info(sourceClass+" : "+sourceMethod+" :: "+ "Handling criteria for the viewName:" + viewName);
			final String policyId = request.getParameter("pid");
			if(viewName.equalsIgnoreCase("AppliedWhiteListView"))
			{
				String deviceCountColAlias = "DEVICE_COUNT";
				final String derivedQueryName = "DeviceCountSubQuery";
				// Sub-query counting devices per whitelist for the given policy
				final SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));
				subSelectQuery.addJoin(new Join("WhitelistToDevice", "PolicyToWhitelistRel", new String[] { "WHITELIST_ID" }, new String[] { "WHITELIST_ID" }, Join.INNER_JOIN));
				final Criteria policyCriteria = new Criteria(Column.getColumn("PolicyToWhitelistRel", "POLICY_ID"), policyId, QueryConstants.EQUAL);
				criteria = new Criteria(Column.getColumn("PolicyToWhitelistRel", "POLICY_ID"), policyId, QueryConstants.EQUAL);
				subSelectQuery.setCriteria(policyCriteria);
				final Column wlIdCol = Column.getColumn("WhitelistToDevice", "WHITELIST_ID");
				final Column deviceIDCol = Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID");
				// Counts `DEVICE_INSTANCE_ID` rows per whitelist, so a whitelist with no device
				// rows gets no sub-query row at all.
				final Column deviceCountCol = deviceIDCol.count();
				subSelectQuery.addSelectColumn(wlIdCol);
				subSelectQuery.addSelectColumn(deviceCountCol);
				deviceCountCol.setColumnAlias(deviceCountColAlias);
				// Setting both alias and name lets the outer query refer to the count as
				// `DeviceCountSubQuery.DEVICE_COUNT`.
				deviceCountCol.setColumnName(deviceCountColAlias);
				final List grpList = new ArrayList<>();
				grpList.add(wlIdCol);
				final GroupByClause groupBy = new GroupByClause(grpList);
				subSelectQuery.setGroupByClause(groupBy);
				final DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
				// Inner join, so only whitelists that appear in the sub-query, and so have at
				// least one device for this policy, are listed.
				selectQuery.addJoin(new Join(Table.getTable("WhitelistDetails"), deviceDerivedTable, new String[] { "WHITELIST_ID" }, new String[] { "WHITELIST_ID" }, Join.INNER_JOIN));
				selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, deviceCountColAlias, deviceCountColAlias));
			
			}
			selectQuery.setCriteria(criteria);

			// Grouping runs after the count column is added, so it covers every selected column,
			// `DEVICE_COUNT` included; rows equal in all selected columns collapse into one.
			final GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns());
			selectQuery.setGroupByClause(groupByClause);
			
			List sortColumns = selectQuery.getSortColumns();
			// Most recently modified whitelists are used only as a fallback when the view defines
			// no sort.
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("WhitelistDetails", "MODIFIED_TIME", false));
				logger.log(Level.INFO,"{0} : {1}::"+"SortColumn added manually for the viewName: {2}",new Object[]{sourceClass, sourceMethod, viewName});
			}

			super.setCriteria(selectQuery, viewCtx);
			RelationalAPI.getInstance().getSelectSQL(selectQuery); 
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE,"{0} : {1}::  viewName {2} Exception {3}",new Object[]{sourceClass,sourceMethod,viewName,ex});
		}
	}

}
