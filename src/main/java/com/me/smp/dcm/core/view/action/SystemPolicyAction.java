/*
 * Builds the query behind a device-policy view that lists computers with each policy's application
 * details. setCriteria joins agent contact and resource-policy data, limits rows to active,
 * undeleted Device policies, applies the optional policy, platform and status request filters, and
 * then hands the query to the security-computer provider and the parent class. setSortColumn runs
 * after the parent's own sort handling and only fills in a sort when none was set. Any failure in
 * setCriteria is logged and rethrown as a RuntimeException.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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

public class SystemPolicyAction extends DCViewRetrieverAction {

    /**
     * Shared by every instance; messages go to the "WebClientLogger" logger rather than one named
     * after this class.
     */
    private static Logger logger = Logger.getLogger("WebClientLogger");
    /**
     * Put in each log line together with the method name so the entries can be traced back here.
     */
    private static String sourceClass = SystemPolicyAction.class.getName();
    
    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }
    
  @Override
  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
      String sourceMethod = "setCriteria";
      logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
      // Starts empty so the catch block can still log it if the failure comes before the view's
      // unique id is read.
      String viewName = "";
      try {
          HttpServletRequest request = viewCtx.getRequest();
          viewName = viewCtx.getUniqueId();
          String policyId = request.getParameter("pid");
          String platformID = request.getParameter("platform");
          String statusFilter = request.getParameter("systemPolicyStatus");
          // A left join keeps computers that have never reported contact; their LAST_CONTACT_TIME
          // comes back null.
          selectQuery.addJoin(new Join("Resource", "AgentContact", new String[] {
              "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
          selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME", "LAST_CONTACT_TIME"));

          // The join condition matches both the policy and the resource, so a ResourcePolicy row
          // appears only for a policy applied to that exact resource. Otherwise its columns are
          // null, which the status filter below depends on.
          Criteria joinCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"),Column.getColumn("ResourcePolicy", "POLICY_ID"),QueryConstants.EQUAL);
          joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),Column.getColumn("ResourcePolicy", "RESOURCE_ID"),QueryConstants.EQUAL));
          selectQuery.addJoin(new Join("Policy", "ResourcePolicy",joinCriteria, Join.LEFT_JOIN));
      
          selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "POLICY_ID","ResourcePolicy.POLICY_ID"));
          selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "STATUS_ID","ResourcePolicy.STATUS_ID"));
          selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "REMARKS","ResourcePolicy.REMARKS"));
          selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "APPLIED_TIME","ResourcePolicy.APPLIED_TIME"));
          
          // Base filter for every request: Device policies with STATUS 2 that are not deleted.
          Criteria criteria = new Criteria(Column.getColumn("Policy","POLICY_TYPE"),"Device" , QueryConstants.EQUAL);
          criteria = criteria.and(new Criteria(Column.getColumn("Policy","STATUS"),Integer.valueOf(2) , QueryConstants.EQUAL));
          criteria = criteria.and(new Criteria(Column.getColumn("Policy","IS_DELETED"),Boolean.FALSE , QueryConstants.EQUAL));
          // A missing parameter or "all" (any case) skips the filter. Any other value is compared
          // to POLICY_ID as the raw string.
          if (policyId != null && !policyId.equalsIgnoreCase("all")) {
              if (criteria == null) {
                  criteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyId,
                      QueryConstants.EQUAL);
              }
              else {
                  criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"),
                      policyId, QueryConstants.EQUAL));
              }
          }
          // Same rule as the policy filter: "all" or absent means every platform.
          if (platformID != null && !platformID.equalsIgnoreCase("all")) {
              if (criteria == null) {
                  criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID,
                      QueryConstants.EQUAL);
              }
              else {
                  criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                      platformID, QueryConstants.EQUAL));
              }
          }
          
          // The query is replaced by the provider's result, and the columns and join changes below
          // are applied to that returned query.
          selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
          selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM", "Computer.OS_PLATFORM"));
          selectQuery.addSelectColumn(Column.getColumn("Policy", "PLATFORM_ID", "Policy.PLATFORM_ID"));
          
          //Change the criteria and the Computer join condition based on the status filter.
          if(statusFilter != null && !statusFilter.equalsIgnoreCase("all")) {
              // A non-numeric status throws here. The catch below then logs and rethrows it, so
              // the view does not run without the criteria.
              int statusType = Integer.parseInt(statusFilter);

              // Example: systemPolicyStatus=2 adds RESOURCE_POLICY_ID not null, which keeps only
              // resources that have a record for the policy. Values other than 0, 2 and 3 add
              // nothing.
              switch (statusType) {
              // No ResourcePolicy record, and the Computer join also requires the computer's OS
              // platform to equal the policy's platform.
              case 0:
                  if (criteria == null) {
			                  criteria = new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.EQUAL);
		                  } else{
			                  criteria = criteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.EQUAL));
		                  }
                    
                    // Rewrites the condition of any join whose referenced alias is Computer, so it
                    // only takes effect if such a join is already on the query at this point.
                    for (Object join : selectQuery.getJoins()){
                        Join joinObj = (Join) join;
                        String table = joinObj.getReferencedTableAlias();
                        if(table.equalsIgnoreCase("Computer")){
                            Criteria computerJoinCriteria = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
                            computerJoinCriteria = computerJoinCriteria.and(new Criteria(Column.getColumn("Computer","OS_PLATFORM"),Column.getColumn("Policy", "PLATFORM_ID"), QueryConstants.EQUAL));
                            joinObj.setCriteria(computerJoinCriteria);
                        }
                    }
                    break;
                case 2:
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.NOT_EQUAL);
                    }
                    else {
                        criteria = criteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.NOT_EQUAL));
                    }
                    break;

                // Same null-record test as case 0, but the Computer join requires the platforms to
                // differ, selecting computers the policy does not target.
                case 3:
                    if (criteria == null) {
                        criteria = new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.EQUAL);
                    }
                    else {
                        criteria = criteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"),null,QueryConstants.EQUAL));
                    }
                   for (Object join : selectQuery.getJoins()){
                        Join joinObj = (Join) join;
                        String table = joinObj.getReferencedTableAlias();
                        if(table.equalsIgnoreCase("Computer")){
                            Criteria computerJoinCriteria = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
                            computerJoinCriteria = computerJoinCriteria.and(new Criteria(Column.getColumn("Computer","OS_PLATFORM"),Column.getColumn("Policy", "PLATFORM_ID"), QueryConstants.NOT_EQUAL));
                            joinObj.setCriteria(computerJoinCriteria);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
            // Falls back to Resource.RESOURCE_ID descending only when the query has no sort yet,
            // so there is always some sort order.
            List sortColumns = selectQuery.getSortColumns();
            if (sortColumns.size() < 1) {
                selectQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID", false));
                logger.log(
                    Level.INFO,
                    "{0} : {1}:: SortColumn added manually for the viewName: {2}",
                    new Object[] { sourceClass, sourceMethod, viewName });
            }
                     
           // The combined criteria is set once, replacing any criteria already on the query, and
           // this happens before the parent's setCriteria sees the query.
           selectQuery.setCriteria(criteria);
           // The joins can repeat a row, for example one computer matched through several joins,
           // and distinct collapses the duplicates.
           selectQuery.setDistinct(true);
           super.setCriteria(selectQuery, viewCtx);
           // Builds the SQL text for the final query; the returned string is not kept.
           RelationalAPI.getInstance().getSelectSQL(selectQuery);
           logger.log( Level.INFO, "Finished {0} : {1}:: for the viewName: {2}", new Object[] { sourceClass, sourceMethod, viewName });
         }
      catch (Exception ex) {
         // All failures end here and are logged and rethrown, so the view does not run with
         // whatever was applied to the query before the failure.
         logger.log(Level.SEVERE, "{0} : {1}::  viewName {2} Exception {3}", new Object[] { sourceClass, sourceMethod, viewName, ex });
         // Wrapped because this override declares no checked exceptions.
         throw new RuntimeException(ex);
      }
    }

  @Override
  public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
      // The parent runs first; the request-driven mapping below applies only if it left the sort
      // list empty.
      super.setSortColumn(query, viewCtx);
      List<SortColumn> sortCols = query.getSortColumns();
      HttpServletRequest request = viewCtx.getRequest();
      SortColumn sortColumn = null;
      if (sortCols.isEmpty()) {
          // _SO equal to exactly "A" (case-sensitive) means ascending. Any other value, or none,
          // means descending.
          String sortOrder = request.getParameter("_SO");
          String columnName = request.getParameter("_SB");
          Boolean isAsc = Boolean.valueOf(false);
          if ((sortOrder != null) && (sortOrder.equals("A"))) {
              isAsc = Boolean.valueOf(true);
          }
          // Only three _SB names are mapped to real columns. For example _SB=LAST_CONTACT_TIME
          // with _SO=D sorts by AgentContact.LAST_CONTACT_TIME descending, while an unknown name
          // adds no sort.
          if (columnName != null) {
              if (columnName.equalsIgnoreCase("Computer.OS_PLATFORM")) {
                  sortColumn = new SortColumn(Column.getColumn("Computer", "OS_PLATFORM"), isAsc.booleanValue());
              }
              else if (columnName.equalsIgnoreCase("LAST_CONTACT_TIME")) {
                  sortColumn = new SortColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), isAsc.booleanValue());
              }
              else if (columnName.equalsIgnoreCase("ResourcePolicy.REMARKS")) {
                  sortColumn = new SortColumn(Column.getColumn("ResourcePolicy", "REMARKS"), isAsc.booleanValue());
              }
              if (sortColumn != null) {
                  query.addSortColumn(sortColumn);
              }
          }
      }
      
    }
}
