/*
 * Deletes `CollnToResources` rows for a collection through the framework persistence API. The rows
 * go either for every resource in the collection or only for a given set of resource IDs. Failures
 * are logged under the `DCMLogger` logger and not passed to the caller.
 */
package com.me.smp.dcm.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMPolicyDBUtil {
	private static DCMPolicyDBUtil dcmPolicyDBUtil = null;

	private Logger logger;
	/**
	 * Prefix for log messages; it holds `DCMModuleDataProvider`'s class name, not this class's.
	 */
	private String sourceClass;

	public DCMPolicyDBUtil() {
		logger = Logger.getLogger("DCMLogger");
		sourceClass = DCMModuleDataProvider.class.getName();
	}
	
	/**
	 * Deletes the target rows of a collection from CollnToResources,
	 * limited to the given resource IDs when any are passed.
	 * @param collectionId
	 * @param resourceIDs
	 */
	public void deleteTargetsFromCollection(final Long collectionId, final List<Long> resourceIDs)
	{
		final String sourceMethod = "deleteTargetsFromCollection";
		DeleteQuery deleteQuery = new DeleteQueryImpl("CollnToResources");
		Criteria criteria = null;
		try {
			// A null or negative collection ID returns before any query runs, so no rows are
			// deleted.
			if (collectionId == null || collectionId < 0) {
				return;
			}
			criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			// With a null or empty list only the collection filter applies, so every target row of
			// the collection is removed; for example, collection 7 with [3, 4] deletes where
			// COLLECTION_ID = 7 AND RESOURCE_ID IN (3, 4).
			if (resourceIDs != null && !resourceIDs.isEmpty()) 
			{
				final Criteria resIdsCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN);
				if (criteria == null) {
					criteria = resIdsCriteria;
				}
				else {
					criteria = criteria.and(resIdsCriteria);
				}
			}
			if (criteria != null) {
				deleteQuery.setCriteria(criteria);
				SyMUtil.getPersistence().delete(deleteQuery);
			}
		}
		catch (Exception ex) {
			// Exceptions stop here, so the caller gets no signal that the delete failed.
			this.logger.log(Level.SEVERE, new StringBuilder().append(this.sourceClass).append(":").append(sourceMethod).append(":: ").append("Exception while deleting record from collntoresources table").toString(), ex);
		}
	}
}
