/*
 * Restricts the file audit archive view to the archive rows of the current customer and the
 * logged-in login, and sorts them by modified time, newest first, when the view has no sort of its
 * own. Unlike the file audit report action, it does not call the parent setCriteria.
 */
package com.me.smp.dcm.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileAuditArchiveAction extends DCViewRetrieverAction {

	private static Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = FileAuditArchiveAction.class.getName();

	@Override
	public void setCriteria(SelectQuery selectQuery,
            ViewContext viewCtx) {
		String sourceMethod = "setCriteria";
		logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
		String viewName = "";
		try {
			viewName = viewCtx.getUniqueId();
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// Both conditions are required, so one login sees only its own archives within its own
			// customer.
			Criteria criteria = new Criteria(Column.getColumn("DCMFileAuditArchive", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("DCMFileAuditArchive", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			List sortColumns = selectQuery.getSortColumns();
			// The default sort is added only when the view defines none, so a sort chosen by the
			// user is kept.
			if (sortColumns.size() < 1) {
				selectQuery.addSortColumn(new SortColumn("DCMFileAuditArchive", "MODIFIED_TIME", false));
				logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
			}
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}
			logger.log(Level.INFO, "Finished {0} : {1} :: for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});
		}
		catch (Exception ex) {
			// If the customer or login lookup throws, the error is logged and rethrown, so the
			// view does not list the rows of every customer and login.
			logger.log(Level.SEVERE, "{0} : {1} ::  viewName {2} Exception {3}", new Object[]{sourceClass, sourceMethod, viewName, ex});
			throw new RuntimeException(ex);
		}
	}
}
