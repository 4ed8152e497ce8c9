/*
 * Supplies the distinct values a report filter column can be browsed with, paged by the offset and
 * limit in the filter map. getColumnBrowseValues first asks CriteriaColumnValueUtil for
 * transformed values of the column. Only when there are none does it build a query through
 * customBrowseValuesFetchQuery, which takes getSelectQuery's base query for the column and adds
 * distinct, sorting and search criteria. Paging is done in the database through a Range, or on the
 * returned list when values are transformed or an I18N column is filtered by text.
 */
package com.me.smp.dcm.core.view.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.reportcriteria.CriteriaColumnValueUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.CriteriaColumnValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DCMViewFilterColValueFetchImpl implements CriteriaColumnValue {
	private static Logger logger = Logger.getLogger("DCMLogger"); //No I18N

	/**
	 * Reads customSearchValues, offset, limit and filter from filterMap. Offset and limit are
	 * compared with zero when paging in memory, so they must be non-null then. Any exception is
	 * logged and rethrown to the caller.
	 */
	@Override
	public List getColumnBrowseValues(Long columnID, Long viewID, Map filterMap, Long loginID) throws Exception {
		List searchValues = new ArrayList();

		try {

			List customSearchValuesList = (List) filterMap.get("customSearchValues");
			Integer offset = (Integer) filterMap.get("offset");
			Integer limit = (Integer) filterMap.get("limit");
			String filter = (String) filterMap.get("filter");

			DataObject browseColumnDetails =  CriteriaColumnValueUtil.getInstance().crcolumnDetails(columnID);
			String dataType = CriteriaColumnValueUtil.getInstance().getDataType(browseColumnDetails);
			// For the I18N data type the text filter is never put into the SQL (see
			// customBrowseValuesFetchQuery), so these columns may need paging after the values
			// come back.
			Boolean useCustomRange = dataType.equalsIgnoreCase("I18N");

			LinkedHashMap<Object,String> transformValues = new LinkedHashMap<>();
			transformValues.putAll(CriteriaColumnValueUtil.getInstance().getTranformValueList(columnID,customSearchValuesList));

			// When the column has transform values, the list is built from them and the filter
			// alone, with no query, and it is always paged in memory below.
			if(!transformValues.isEmpty()){
				searchValues = CriteriaColumnValueUtil.getInstance().getBrowseValuesWithTransformation(transformValues,filter);
				useCustomRange = true;
			}
			else{
				SelectQuery searchValueQuery = customBrowseValuesFetchQuery(columnID, filter, useCustomRange, customSearchValuesList);
				logger.log(Level.INFO, "getColumnBrowseValues: Query to fetch browse values: {0}", RelationalAPI.getInstance().getSelectSQL(searchValueQuery));
				// The database range is skipped only when an I18N column is filtered by text: the
				// filter is not in the SQL, so every row is fetched and paging happens afterwards
				// in memory.
				if (!useCustomRange || filter == null || filter.isEmpty()) {
					searchValueQuery.setRange(new Range(offset, limit));
				}
				searchValues = CriteriaColumnValueUtil.getInstance().getBrowseValueList(searchValueQuery, dataType, filter);
				// In-memory paging is kept only for the I18N-with-filter case, because in every
				// other case the Range has already paged the rows.
				useCustomRange = filter != null && !filter.isEmpty() && useCustomRange;
			}
			if (useCustomRange) {
				// A limit of 0 means no limit and becomes the list size. The offset is taken as
				// one-based: offset 1 skips nothing, and offset 11 with limit 10 returns
				// zero-based elements 10 through 19.
				limit = limit == 0 ? searchValues.size() : limit;
				offset = offset == 0 ? 0 : offset-1;
				searchValues = (ArrayList)searchValues.stream().skip(offset).limit(limit).collect(Collectors.toList());
			}


		} catch (Exception ex) {
			logger.log(Level.WARNING, "Report Criteria:Exception in fetching browse values", ex);//No I18N
			throw ex;
		}
		return searchValues;
	}

	/**
	 * Builds the browse query: distinct values sorted on the last select column. Custom search
	 * values restrict the first select column with IN; otherwise a text filter adds CONTAINS, but
	 * only for a non-I18N column. New criteria are ANDed with any already on the base query. On an
	 * exception it logs and returns the query as built so far, which may be null.
	 */
	private SelectQuery customBrowseValuesFetchQuery(Long columnID, String filter, Boolean isI18N, List customSearchValuesList) {
		logger.log(Level.INFO,"Entered into DCMViewFilterColValueFetchImpl.customBrowseValuesFetchQuery");
		SelectQuery customBrowseQuery = null;
		try {
			customBrowseQuery = getSelectQuery(columnID);
			List<Column> selectColumns = customBrowseQuery.getSelectColumns();
			int columnCount = selectColumns.size();
			// Distinct so each value appears once in the browse list.
			customBrowseQuery.setDistinct(true);
			customBrowseQuery.addSortColumn(new SortColumn(selectColumns.get(columnCount - 1), true));

			Column selectColumn = null;
			if(!(customBrowseQuery.getSelectColumns().isEmpty()) && (customBrowseQuery.getSelectColumns() != null)){
				selectColumn = (Column) customBrowseQuery.getSelectColumns().get(0);
			}
			// Without a select column no search criteria are added, and the query keeps only
			// distinct and sorting.
			if(selectColumn!= null) {
				// Explicit custom values take precedence, so the text filter is ignored when both
				// are given.
				if ((customSearchValuesList != null) && (!customSearchValuesList.isEmpty())) {
					Criteria customSearchCriteria;
					// 8: IN comparator
					customSearchCriteria = new Criteria(selectColumn, customSearchValuesList.toArray(), QueryConstants.IN, false);
					Criteria customCriteria = customBrowseQuery.getCriteria();
					// ANDing narrows the base query's own criteria instead of replacing them.
					customCriteria = customCriteria != null ? customCriteria.and(customSearchCriteria) : customSearchCriteria;
					customBrowseQuery.setCriteria(customCriteria);
				} else if ((filter != null) && (!filter.isEmpty())) {
					// An I18N column gets no SQL filter here; getColumnBrowseValues compensates by
					// dropping the database range for it.
					if (!isI18N) {
						// 12: CONTAINS comparator
						Criteria filterCriteria = new Criteria(selectColumn, filter, QueryConstants.CONTAINS, false);
						Criteria customCriteria = customBrowseQuery.getCriteria();
						customCriteria = customCriteria != null ? customCriteria.and(filterCriteria) : filterCriteria;
						customBrowseQuery.setCriteria(customCriteria);
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception while fetching custom browse values fetch query", ex);
		}
		return customBrowseQuery;
	}

    /**
     * Looks up the column's COLUMN_NAME in CRColumns and maps it to a base query. Only CLASS_I18N
     * is mapped: DeviceTypes inner-joined with SupportedDeviceTypes on DEVICE_TYPE_ID, so only
     * device types with a supported row appear. Any other name, or a failed lookup, returns null.
     */
    private SelectQuery getSelectQuery(Long columnID) {
        SelectQuery selectQuery = null;

        try {
        	String columnName = (String) DBUtil.getValueFromDB("CRColumns","COLUMN_ID",columnID,"COLUMN_NAME");
            switch (columnName) {
                case "CLASS_I18N": 
					selectQuery = new SelectQueryImpl(Table.getTable("DeviceTypes"));
            		selectQuery.addJoin(new Join("DeviceTypes", "SupportedDeviceTypes", new String[]{"DEVICE_TYPE_ID"}, new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
            		selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N"));
                    break;
                default:
                	break;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while fetching select query for column id : " + columnID, e);
        }
        return selectQuery;
    }
}
