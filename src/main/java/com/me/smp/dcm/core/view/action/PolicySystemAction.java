/*
 * Customises the list query for the policy-per-system view. setCriteria adds each resource's agent
 * contact time and per-resource policy status columns, then builds a filter for active device
 * policies. For the view PolicySystemView it applies that filter and can narrow the rows to one
 * computer. On databases other than MSSQL it also attaches an aggregated list of excluded user
 * names for each policy. setSortColumn applies the superclass sorting first and, only if that
 * leaves no sort column, maps three request sort names to real table columns.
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
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>PolicySystemAction</code> implements DC specific behaviour for Policy System based list views
 *
 */
public class PolicySystemAction extends DCViewRetrieverAction {

	private static Logger logger = Logger.getLogger("WebClientLogger");
	/**
	 * Class name placed at the start of the log messages below.
	 */
	private static String sourceClass = PolicySystemAction.class.getName();

	/**
	 * Delegates to the default pre-rendering <br>
	 *
	 * @param viewCtx ViewContext object
	 * @return String object representing the view to be forwarded if <code>null</code> is returned the
	 * default forwarding mechanism is applied.
	 * @throws Exception
	 */
	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		// Adds nothing of its own; the view is chosen entirely by the superclass.
		return super.processPreRendering(viewCtx, request, response, viewUrl);
	}

	/**
	 * Modifies the criteria for the query
	 *
	 * @param viewCtx  ViewContext object
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		final String sourceMethod = "setCriteria";
		logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
		// Starts as "" so the catch block can still log a value if getUniqueId fails.
		String viewName = "";
		try {
			HttpServletRequest request = viewCtx.getRequest();
			viewName = viewCtx.getUniqueId();
			// Read here but only used inside the PolicySystemView branch.
			String computerId = request.getParameter("cid");
			// A left join keeps resources that have no AgentContact row; LAST_CONTACT_TIME is then
			// null.
			selectQuery.addJoin(new Join("CollnToResources", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME","LAST_CONTACT_TIME"));
			// This filter is only put on the query inside the PolicySystemView branch; for any
			// other view the joins and columns below stay on the query but no criteria is set and
			// the superclass is not called.
			Criteria criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));		
			// Matching on both policy id and resource id gives each policy row only the
			// ResourcePolicy record of that same resource; with the left join, the status, remarks
			// and applied time stay null where none exists.
			Criteria joinCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"),Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
			joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"),Column.getColumn("ResourcePolicy", "RESOURCE_ID"), QueryConstants.EQUAL));	
			selectQuery.addJoin(new Join("Policy","ResourcePolicy",joinCriteria,Join.LEFT_JOIN));	
			selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "STATUS_ID","ResourcePolicy.STATUS_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "REMARKS","ResourcePolicy.REMARKS"));
			selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "APPLIED_TIME","ResourcePolicy.APPLIED_TIME"));


			if (viewName.equalsIgnoreCase("PolicySystemView")) {
				// A missing cid, or "all" in any letter case, skips the per-computer narrowing so
				// every row is listed.
				if (computerId != null && !computerId.equalsIgnoreCase("all")) { //ignore all criteria which just needs the entire row data
					selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
					if (criteria == null) {
						criteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), computerId, QueryConstants.EQUAL);
					} else {
						criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), computerId, QueryConstants.EQUAL));
					}
					// The computer's OS_PLATFORM must equal Policy.PLATFORM_ID, so policies for
					// another platform drop out for this computer.
					Criteria platformCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
					platformCriteria = platformCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Column.getColumn("Policy", "PLATFORM_ID"),QueryConstants.EQUAL));
					selectQuery.addJoin(new Join("ManagedComputer", "Computer", platformCriteria, Join.INNER_JOIN));
					// The provider returns a query, and all later steps work on that returned
					// object.
					selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
				}

				String concatSyntax = "ARRAY_STRING_ARRAY_ARG";
				String userGroupColumnAlias = "excl_users";
				String derivedQueryName = "ExclUserSubQuery";
				SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("Resource"));
				subSelectQuery.addJoin(new Join("Resource", "ResourceUser", new String[]{"RESOURCE_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
				subSelectQuery.addJoin(new Join("ResourceUser", "ResourceUserExcludedPolicy", new String[]{"RESOURCE_USER_ID"}, new String[]{"RESOURCE_USER_ID"}, Join.INNER_JOIN));
				Column policyIdCol = Column.getColumn("ResourceUserExcludedPolicy", "POLICY_ID");
				Column userGroupNameCol = Column.getColumn("Resource", "NAME");

				// On MSSQL this whole subquery is skipped, so the result has no excl_users column.
				if(!DBUtil.getActiveDBName().equalsIgnoreCase("mssql")){
					// Aggregates the NAME values of each group into one value; alias and name are
					// both set to excl_users so the outer select and setSortColumn can refer to
					// it.
					Column userGroupNameConCatCol = Column.createFunction(concatSyntax, new Object[]{userGroupNameCol});
					userGroupNameConCatCol.setColumnAlias(userGroupColumnAlias);
					userGroupNameConCatCol.setColumnName(userGroupColumnAlias);
					userGroupNameConCatCol.setType(1);

					subSelectQuery.addSelectColumn(policyIdCol);
					subSelectQuery.addSelectColumn(userGroupNameConCatCol);
					// Grouping on POLICY_ID gives one subquery row per policy that has excluded
					// users.
					List grpList = new ArrayList();
					grpList.add(policyIdCol);
					GroupByClause groupBy = new GroupByClause(grpList);
					subSelectQuery.setGroupByClause(groupBy);
					DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
					// Left join on CFGDataToPolicy.POLICY_ID keeps policies with no excluded
					// users; their excl_users is null.
					selectQuery.addJoin(new Join(Table.getTable("CFGDataToPolicy"), deviceDerivedTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
					selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, userGroupColumnAlias,userGroupColumnAlias));
				}

				List sortColumns = selectQuery.getSortColumns();
			    // The default sort (MODIFIED_TIME, descending) is only added when nothing else set
			    // a sort column.
			    if(sortColumns.size()<1){
				      selectQuery.addSortColumn(new SortColumn("Policy","MODIFIED_TIME",false));
				      logger.log(Level.INFO, "{0} : {1}:: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod,viewName});
			    }
				// Replaces any criteria already on the query; distinct then collapses duplicate
				// rows produced by the joins.
				selectQuery.setCriteria(criteria);
				selectQuery.setDistinct(true);
				// The superclass runs after the local criteria are in place, so it sees the
				// filtered query.
				super.setCriteria(selectQuery, viewCtx);
				// The SQL text is generated only so it can be logged.
				String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				logger.log(Level.INFO, "Finished {0}", query);
				logger.log(Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[]{sourceClass, sourceMethod,viewName});
			}
		} catch (final Exception ex) {
			// Exceptions are logged and not rethrown, so the framework continues with the query as
			// changed up to the failing step.
			logger.log(Level.SEVERE, "{0} :  {1}::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
		}
	}

	/**
	 * Request sort names that the superclass leaves unresolved are mapped to columns here. This
	 * only happens when the superclass left the query with no sort columns.
	 */
	@Override
	public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
		super.setSortColumn(query, viewCtx);
		List<SortColumn> sortCols = query.getSortColumns();
		HttpServletRequest request = viewCtx.getRequest();
		SortColumn sortColumn = null;
		if (sortCols.isEmpty()) {
			String sortOrder = request.getParameter("_SO");
			String columnName = request.getParameter("_SB");
			Boolean isAsc = false;

			// Only "A" sorts ascending; a missing or any other _SO sorts descending, e.g.
			// _SB=ResourcePolicy.REMARKS with _SO=D sorts REMARKS descending.
			if (sortOrder != null && sortOrder.equals("A")) {
				isAsc = true;
			}

			// Names other than the three below add no sort column.
			if (columnName != null) {
				if (columnName.equalsIgnoreCase("excl_users")) {
					sortColumn = new SortColumn(Column.getColumn("ExclUserSubQuery", "excl_users"), isAsc);
				}else if(columnName.equalsIgnoreCase("ResourcePolicy.APPLIED_TIME")) {
					sortColumn = new SortColumn(Column.getColumn("ResourcePolicy", "APPLIED_TIME"), isAsc);
				}
				else if(columnName.equalsIgnoreCase("ResourcePolicy.REMARKS")) {
					sortColumn = new SortColumn(Column.getColumn("ResourcePolicy", "REMARKS"), isAsc);
				}

				if (sortColumn != null) {
					query.addSortColumn(sortColumn);
				}
			}
		}
	}



}
