/*
 * Stores and reads file extensions, their links to customers, and the extension groups each
 * customer owns, all through the persistence layer. Extension names are normalized before lookup.
 * addOrIgnoreFileExtensionDetailsDO is the shared step: it finds existing FileExtensions rows,
 * creates missing ones, makes sure each has a FileExtnToCustomerRel row for the customer, and
 * returns the written DataObject, which callers then search by name. Groups reach extensions
 * through the customer relation's EXT_CUSTOMER_ID, so addUpdateFileExtnGroup resolves those ids
 * through fillFileExtnIds before it writes FileExtnToGroupRel rows. Reads turn rows into HashMaps
 * keyed "id", "extn" and similar names, and the listing methods page with Range and filter with
 * CONTAINS.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Public methods catch every exception, log a warning and return their default result (empty list
 * or map, empty string, 0 or -1). A failed call therefore looks the same to a caller as one that
 * found nothing.
 */
public class FileExtnDataProvider implements IFileExtnDataProvider {

	/**
	 * Passed as the source-class argument of every warning written below.
	 */
	private static final String SOURCE_CLASS = "DCMDataProvider";
	/**
	 * One named logger shared by all methods of the class.
	 */
	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	/**
	 * Method which is used to get all the file extensions based on Customer_ID and an optional extension search string
	 */
	@Override
	public List<HashMap<String, Object>> getAllFileExtensions(Long customerID, String computerStr, String startIndex,
			String limit, Boolean isCountFiltered)
	{
		final String sourceMethod = "getAllFileExtensions";

		List<HashMap<String, Object>> fileExtensions = new ArrayList<HashMap<String, Object>>();
		Criteria criteria = null;

		try {
			// Results are scoped to the customer through the relation table, not through
			// FileExtensions, which holds names shared across customers.
			criteria = new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileExtensions"));
			selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel",
					new String[] {"EXT_ID"}, new String[] {"EXT_ID"}, Join.INNER_JOIN));

			// A null or blank search string adds no name filter, so every extension linked to the
			// customer is listed.
			if(computerStr != null && !computerStr.trim().isEmpty())
			{
				criteria = criteria.and(new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), computerStr, QueryConstants.CONTAINS));
			}
			
			// The audit join is an inner join, so only extensions with at least one
			// FileAuditOperation row remain. The left joins to the user resource let the Resource
			// NAME criterion drop rows whose resource name is SYSTEM.
			if(isCountFiltered)
			{
				selectQuery.addJoin(new Join("FileExtensions", "FileAuditOperation",
						new String[] {"EXT_ID"}, new String[] {"EXT_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("FileAuditOperation", "FileAuditToUserResourceRel",
						new String[] {"FILEAUDIT_ID"}, new String[] {"FILEAUDIT_ID"}, Join.LEFT_JOIN));
				selectQuery.addJoin(new Join("FileAuditToUserResourceRel", "Resource",
						new String[] {"USER_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
				
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false));
			}			
			selectQuery.setCriteria(criteria);
			
			// Paging is applied only when both strings are given. A non-numeric value makes
			// parseInt throw, and the catch then returns an empty list.
			if (startIndex != null && limit != null) {			
				selectQuery.setRange(new Range(Integer.parseInt(startIndex), Integer.parseInt(limit)));
			}

			List<Column> selCols = new ArrayList<Column>();
			selCols.add(Column.getColumn("FileExtensions", "EXT_ID"));
			selCols.add(Column.getColumn("FileExtensions", "EXTENSIONS"));
			selectQuery.addSelectColumns(selCols);
			
			selectQuery.addSortColumn(new SortColumn("FileExtensions", "EXTENSIONS", true));

			// Grouping on EXT_ID and EXTENSIONS collapses the repeated rows produced by the audit
			// joins, so each extension appears once.
			GroupByClause groupByClause = new GroupByClause(selCols);
			selectQuery.setGroupByClause(groupByClause);			
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// The DataObject's FileExtensions rows become maps with "id" and "extn", with no cap
			// on their number.
			fileExtensions = fillFileExtns(dataObject);
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}

		return fileExtensions;
	}

	/**
	 * Method which is used to add the given file extensions for the Customer_ID if missing and return their ids mapped to names
	 */

	@Override
	public HashMap<Long, String> getFileExtensions(String[] extensions, Long customerID) {
		String sourceMethod = "getFileExtensions";
		HashMap<Long, String> extensionMap = new HashMap<Long, String>();
		Row extnRow;
		try {
			// A null array returns an empty map without touching the database.
			if (extensions == null) {
				return extensionMap;
			}
			List<String> validExtns = new ArrayList<String>();
			for (int i = 0; i < extensions.length; i++) {
				// Null or blank entries are skipped and left unchanged in the caller's array.
				if (extensions[i] == null || extensions[i].trim().equalsIgnoreCase("")) {
					continue;
				}
				// Names are trimmed, lowercased and stripped of one leading dot, so " .PDF "
				// becomes "pdf". A lone "." is kept as it is because the length check needs more
				// than one character.
				String inputExtn = extensions[i].trim().toLowerCase();
				if (inputExtn.charAt(0) == '.' && inputExtn.length() > 1) {
					inputExtn = inputExtn.substring(1);
				}
				// The caller's array is rewritten in place with the normalized name, so the caller
				// sees "pdf" where it passed ".PDF".
				extensions[i] = inputExtn;
				validExtns.add(inputExtn);
			}
			// When every entry was blank, no insert or query is made.
			if (validExtns.isEmpty()) {
				return extensionMap;
			}
			DataObject extensionDO = addOrIgnoreFileExtensionDetailsDO(validExtns.toArray(new String[]{}), customerID);
			for (String extension : validExtns) {
				// The returned DataObject holds rows for every requested name, including those
				// just created, so each normalized name can be found by equality.
				extnRow = extensionDO.getRow("FileExtensions", new Criteria(Column.getColumn("FileExtensions",
						"EXTENSIONS"), extension, QueryConstants.EQUAL));
				if (extnRow != null) {
					// The map is keyed by EXT_ID. Inputs that normalize to the same name, such as
					// "PDF" and ".pdf", give a single entry.
					extensionMap.put((Long) extnRow.get("EXT_ID"), extnRow.get("EXTENSIONS").toString());
				}
			}
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}
		return extensionMap;
	}

	/**
	 * Method to create Row for FileExtensions and FileExtnToCustomerRel tables
	 */

	private static DataObject addOrIgnoreFileExtensionDetailsDO(String[] extensions, Long customerID) throws Exception {
		// An IN criterion fetches every requested name in one query, with no customer filter. The
		// left join therefore also brings back relation rows of other customers; the per-customer
		// check below picks out this customer's row.
		Criteria criteria = new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), extensions,
				QueryConstants.IN);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileExtensions"));
		selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.LEFT_JOIN));
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXTENSIONS"));
		selectQuery.addSelectColumn(Column.getColumn("FileExtnToCustomerRel", "EXT_CUSTOMER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FileExtnToCustomerRel", "EXT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"));
		DataObject extensionDO = SyMUtil.getPersistence().get(selectQuery);
		// Three cases per name. If the extension and this customer's link exist, nothing changes.
		// If the extension exists without a link, a link row is added. If the name is new, both an
		// extension row and a link row are added.
		for (String extension : extensions) {
			Row extnRow = extensionDO.getRow("FileExtensions", new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), extension, QueryConstants.EQUAL));
			if (extnRow != null) {
				Criteria fileCxExtCriteria = new Criteria(Column.getColumn("FileExtnToCustomerRel", "EXT_ID"), extnRow.get("EXT_ID"), QueryConstants.EQUAL);
				fileCxExtCriteria = fileCxExtCriteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				Row extnCxRow = extensionDO.getRow("FileExtnToCustomerRel", fileCxExtCriteria);
				if (extnCxRow == null) {
					extnCxRow = new Row("FileExtnToCustomerRel");
					extnCxRow.set("CUSTOMER_ID", customerID);
					// The link takes EXT_ID from the extension row found in the query, so it
					// points at the existing shared extension.
					extnCxRow.set("EXT_ID", extnRow.get("EXT_ID"));
					extensionDO.addRow(extnCxRow);
				}
			} else {
				// The new extension row is added to the DataObject first, and the link reads
				// EXT_ID from that same row, so the update below writes both together.
				extnRow = new Row("FileExtensions");
				extnRow.set("EXTENSIONS", extension);
				extensionDO.addRow(extnRow);
				Row extnCxRow = new Row("FileExtnToCustomerRel");
				extnCxRow.set("CUSTOMER_ID", customerID);
				extnCxRow.set("EXT_ID", extnRow.get("EXT_ID"));
				extensionDO.addRow(extnCxRow);
			}
		}
		// The update runs only when the DataObject has rows. The DataObject it returns replaces
		// the local one, and callers read EXT_ID and EXT_CUSTOMER_ID from it.
		if (!extensionDO.isEmpty()) {
			extensionDO = SyMUtil.getPersistence().update(extensionDO);
		}
		return extensionDO;
	}

	/**
	 * Method to get Or update File Extension ID
	 */

	@Override
	public Long getFileExtensionID(String extension, Long customerID) {
		String sourceMethod = "getFileExtensionID";
		HashMap<String, Long> extensionMap = new HashMap<String, Long>();
		Row extnRow;
		try {
			// Only trim and lowercase are applied here. Unlike getFileExtensions, a leading dot is
			// kept, so ".PDF" is looked up as ".pdf".
			if (extension == null || extension.trim().equalsIgnoreCase("")) {
			} else {
				extension = extension.trim().toLowerCase();
			}
			String[] extensions = { extension };
			final DataObject extensionDO = addOrIgnoreFileExtensionDetailsDO(extensions, customerID);
			for (final String ext : extensions) {
				extnRow = extensionDO.getRow("FileExtensions", new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), ext, QueryConstants.EQUAL));
				if (extnRow != null) {
					extensionMap.put(extnRow.get("EXTENSIONS").toString(), (Long) extnRow.get("EXT_ID"));
				}
			}
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
		}
		// If no row matched, the result is -1. Otherwise it is the id stored under the normalized
		// name.
		return !extensionMap.isEmpty() ? extensionMap.get(extension) : -1L;
	}

	

	/**
	 * Method to get the file extensions based on File Extension Group Id
	 */

	@Override
	public HashMap<String, Object> getFileExtensionGroup(Long fileExtnGrpId, Long customerID) {

		String sourceMethod = "getFileExtensionGroup";
		HashMap<String, Object> fileExtnGroupBean = new HashMap<String, Object>();
		List<HashMap<String, Object>> fileExtensions = new ArrayList<HashMap<String, Object>>();

		try {

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileExtensions"));
			// The chain of inner joins (extension, customer link, group link, group) returns only
			// extensions that belong to this group for this customer.
			selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileExtnToCustomerRel", "FileExtnToGroupRel", new String[] { "EXT_CUSTOMER_ID" }, new String[] { "EXT_CUSTOMER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileExtnToGroupRel", "FileExtensionGroup", new String[] { "EXT_GRP_ID" }, new String[] { "EXT_GRP_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("FileExtnToGroupRel", "EXT_GRP_ID"), fileExtnGrpId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);

			selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "*"));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensionGroup", "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			fileExtensions = fillFileExtns(dataObject);
			// Every row belongs to the one requested group, so the first FileExtensionGroup row
			// supplies its id and name. When nothing matched, the map holds only an empty
			// "fileExtensions" list.
			if (!dataObject.isEmpty()) {
				Row fileExtnGrp = dataObject.getFirstRow("FileExtensionGroup");
				fileExtnGroupBean.put("id", (Long) fileExtnGrp.get("EXT_GRP_ID"));
				fileExtnGroupBean.put("extn", fileExtnGrp.get("EXT_GRP_NAME").toString());
			}

			fileExtnGroupBean.put("fileExtensions", fileExtensions);
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}
		return fileExtnGroupBean;

	}
	
	/**
	 * Method to get or update the File Extensions
	 */

	private List<HashMap<String, Object>> fillFileExtnIds(List<HashMap<String, Object>> fileExtensions, Long customerID) {
		final String sourceMethod = "fillFileExtnIds";

		try {
			List<String> extns = new ArrayList<String>();

			// This normalization (trim and lowercase, dot kept) builds a name list whose positions
			// match the input list, so the second loop can pair them by index.
			for (HashMap<String, Object> fileExtn : fileExtensions) {
				String extension = (String) fileExtn.get("extn");
				if (extension == null || extension.trim().equalsIgnoreCase("")) {
				} else {
					extension = extension.trim().toLowerCase();
				}
				// Null or blank names are added as they are, so the index pairing below stays
				// aligned.
				extns.add(extension);
			}

			DataObject extensionDO = addOrIgnoreFileExtensionDetailsDO(extns.toArray(new String[]{}), customerID);

			int extnIndex = 0;
			for (HashMap<String, Object> newFileExtn : fileExtensions) {
				// The lookup uses the normalized name built above, which is how the name is stored.
				Row extnRow = extensionDO.getRow("FileExtensions", new Criteria(Column.getColumn("FileExtensions", "EXTENSIONS"), extns.get(extnIndex++), QueryConstants.EQUAL));
				if (extnRow != null) {
					// The caller's maps are changed in place: "id" gets the EXT_ID and "extCxId"
					// gets this customer's link id, which the group mapping rows need.
					newFileExtn.put("id", extnRow.get("EXT_ID"));
					Criteria fileCxExtCriteria = new Criteria(Column.getColumn("FileExtnToCustomerRel", "EXT_ID"), extnRow.get("EXT_ID"), QueryConstants.EQUAL);
					fileCxExtCriteria = fileCxExtCriteria.and(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
					Row extnCxRow = extensionDO.getRow("FileExtnToCustomerRel", fileCxExtCriteria);
					if (extnCxRow != null) {
						newFileExtn.put("extCxId", extnCxRow.get("EXT_CUSTOMER_ID"));
					}
				}
			}
		} catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
			// The exception is rethrown rather than swallowed, so addUpdateFileExtnGroup's catch
			// logs it and returns 0 before it writes any group row.
			throw new RuntimeException(e);
		}

		return fileExtensions;
	}

	/**
	 * Method to get all the File Extension Groups
	 */
	@Override
	public List<HashMap<String, Object>> getAllFileExtnGroups(Long customerID, String searchStr, Integer startIndex, Integer limit, Boolean isCountFiltered) {
		final String sourceMethod = "getAllFileExtnGroups";
		List<HashMap<String, Object>> fileExtnGroups = new ArrayList<HashMap<String, Object>>();
		DataSet ds = null;
		Connection con = null;

		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();
			// The query is built by the private overload below and run through RelationalAPI on a
			// connection this method opens and closes itself.
			SelectQuery selectQuery = getAllFileExtnGroups(customerID, isCountFiltered, startIndex, limit, searchStr);
			ds = relAPI.executeQuery(selectQuery, con);
			HashMap<String, Object> fileExtnGroup;
			while (ds.next()) {
				fileExtnGroup = new HashMap<String, Object>();
				fileExtnGroup.put("id", Long.parseLong(ds.getValue("EXT_GRP_ID").toString()));
				fileExtnGroup.put("extn", ds.getValue("EXT_GRP_NAME").toString());
				// A null description becomes an empty string, and a null count becomes 0.
				fileExtnGroup.put("groupDescription", ds.getValue("EXT_GRP_DESC") != null ? (ds.getValue("EXT_GRP_DESC").toString()) :"");
				fileExtnGroup.put("extnCount", ds.getValue("EXTN_COUNT") != null ? Long.parseLong(ds.getValue("EXTN_COUNT").toString()) : 0L);

				// Each listed group carries an empty extension list; getFileExtensionGroup loads a
				// group's actual extensions.
				fileExtnGroup.put("fileExtensions", new ArrayList<HashMap<String, Object>>());
				fileExtnGroups.add(fileExtnGroup);
			}
			ds.close();
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}
		finally{
			// The connection and the data set are closed here whether the loop finished or failed.
			try{
				if(con != null) {
					con.close();
				}
				if(ds != null) {
					ds.close();
				}
			}
			catch(Exception e){
				SyMLogger.warning(SM_LOGGER,SOURCE_CLASS,sourceMethod,"Exception conection : "+e);
			}
		}

		return fileExtnGroups;
	}

	/**
	 * Method which is used to build the query that fetches all the file extension groups
	 */

	private SelectQuery getAllFileExtnGroups(Long customerID, Boolean isCountFiltered, Integer startIndex, Integer limit, String searchStr) {
		final String sourceMethod = "getAllFileExtnGroups";
		SelectQuery selectQuery = null;
		Criteria criteria;
		Column extIDCol;
		final String extnCountColAlias = "EXTN_COUNT";
		Column extcountCol;
		List grpList = null;
		GroupByClause groupBy;

		try {
			selectQuery = new SelectQueryImpl(Table.getTable("FileExtensionGroup"));

			// The customer filter is on the relation table, so only groups whose linked extensions
			// belong to this customer are counted.
			criteria = new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			if(searchStr != null && !searchStr.trim().isEmpty())
			{
				criteria = criteria.and(new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"), searchStr, QueryConstants.CONTAINS));
			}
			
			// A range is set only for a non-negative start and a positive limit. For example, (0,
			// 10) returns the first ten groups, while limit 0 returns all groups.
			if (startIndex >= 0 && limit > 0) {				
				selectQuery.setRange(new Range(startIndex, limit));
			}

			// All three joins are inner joins, so a group with no linked extensions is not listed.
			selectQuery.addJoin(new Join("FileExtensionGroup", "FileExtnToGroupRel", new String[] { "EXT_GRP_ID" }, new String[] { "EXT_GRP_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileExtnToGroupRel", "FileExtnToCustomerRel", new String[] { "EXT_CUSTOMER_ID" }, new String[] { "EXT_CUSTOMER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FileExtnToCustomerRel", "FileExtensions", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.INNER_JOIN));
			// EXTN_COUNT counts distinct extensions, so the audit join does not inflate it.
			if(isCountFiltered){
				selectQuery.addJoin(new Join("FileExtensions", "FileAuditOperation", new String[] { "EXT_ID" }, new String[] { "EXT_ID" }, Join.INNER_JOIN));
			}
			selectQuery.setCriteria(criteria);

			extIDCol = Column.getColumn("FileExtensions", "EXT_ID");
			// COUNT(DISTINCT EXT_ID) is aliased and renamed EXTN_COUNT, the name the caller reads
			// from the data set.
			extcountCol = extIDCol.distinct().count();
			extcountCol.setColumnAlias(extnCountColAlias);
			extcountCol.setColumnName(extnCountColAlias);

			// Every selected group column is also grouped on, so the count is computed per group.
			grpList = new ArrayList();
			grpList.add(Column.getColumn("FileExtensionGroup", "EXT_GRP_ID"));
			grpList.add(Column.getColumn("FileExtensionGroup", "CUSTOMER_ID"));
			grpList.add(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"));
			grpList.add(Column.getColumn("FileExtensionGroup", "EXT_GRP_DESC"));
			groupBy = new GroupByClause(grpList);
			selectQuery.setGroupByClause(groupBy);

			selectQuery.addSelectColumn(Column.getColumn("FileExtensionGroup", "EXT_GRP_ID"));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensionGroup", "CUSTOMER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensionGroup", "EXT_GRP_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensionGroup", "EXT_GRP_DESC"));
			selectQuery.addSelectColumn(extcountCol);

			// Results are sorted by group name in ascending order, which keeps paging stable.
			selectQuery.addSortColumn(new SortColumn("FileExtensionGroup", "EXT_GRP_NAME", true));
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}

		return selectQuery;
	}
	
	/**
		 * Method to add or update the file extension group
		 */

	@Override
	public Long addUpdateFileExtnGroup(HashMap<String, Object> fileExtnGroupBean, Boolean isModify, Long customerID) {
		Long fileExtGrpId = 0L;
		final String sourceMethod = "addUpdateFileExtnGroup";
		try {
			List<HashMap<String, Object>> fileextns = new ArrayList<HashMap<String, Object>>();
			// The input list is read under the key "fileextensions", while the resolved list is
			// stored back under "fileExtensions". fillFileExtnIds changes the input maps in place,
			// so both keys refer to maps that now carry "extCxId".
			if (fileExtnGroupBean.containsKey("fileextensions") && fileExtnGroupBean.get("fileextensions") != null) {
				fileextns = fillFileExtnIds((ArrayList<HashMap<String, Object>>) fileExtnGroupBean.get("fileextensions"), customerID);
			}
			fileExtnGroupBean.put("fileExtensions", fileextns);

			DataObject dataObject;
			// Modify requires isModify plus a positive id. Otherwise a new group is inserted, even
			// when isModify is true.
			if (isModify && fileExtnGroupBean.get("id") != null && (Long) fileExtnGroupBean.get("id") > 0) {
				Criteria crit = new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_ID"), fileExtnGroupBean.get("id"), QueryConstants.EQUAL);
				crit = crit.and(new Criteria(Column.getColumn("FileExtensionGroup", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				DataObject existingGroupDO = SyMUtil.getPersistence().get("FileExtensionGroup", crit);
				// The group is looked up by id and customer together. If no row matches,
				// fileExtGrpId stays 0, so neither the group nor its mappings are changed.
				if (!existingGroupDO.isEmpty()) {
					Row fileExtnGrpRow = existingGroupDO.getRow("FileExtensionGroup");
					fileExtnGrpRow.set("EXT_GRP_NAME", fileExtnGroupBean.get("extn"));
					fileExtnGrpRow.set("EXT_GRP_DESC", fileExtnGroupBean.get("groupDescription"));
					fileExtnGrpRow.set("CUSTOMER_ID", customerID);
					existingGroupDO.updateRow(fileExtnGrpRow);
					SyMUtil.getPersistence().update(existingGroupDO);
					fileExtGrpId = (Long) fileExtnGroupBean.get("id");
				}

			} else {
				dataObject = SyMUtil.getPersistence().constructDataObject();
				Row fileExtnGrpRow = new Row("FileExtensionGroup");
				fileExtnGrpRow.set("EXT_GRP_NAME", fileExtnGroupBean.get("extn"));
				fileExtnGrpRow.set("EXT_GRP_DESC", fileExtnGroupBean.get("groupDescription"));
				fileExtnGrpRow.set("CUSTOMER_ID", customerID);
				dataObject.addRow(fileExtnGrpRow);
				// add returns the written DataObject, and the generated EXT_GRP_ID is read from
				// it.
				dataObject = SyMUtil.getPersistence().add(dataObject);
				if (!dataObject.isEmpty()) {
					fileExtnGrpRow = dataObject.getRow("FileExtensionGroup");
					fileExtGrpId = (Long) fileExtnGrpRow.get("EXT_GRP_ID");
				}
			}
			// Mappings are written only when a group id was obtained. On modify, all existing
			// mappings of the group are deleted first, so the stored set becomes exactly the
			// submitted list.
			if (fileExtGrpId > 0) {
				if (isModify) {
					DeleteQuery deleteQuery = new DeleteQueryImpl("FileExtnToGroupRel");
					deleteQuery.setCriteria(new Criteria(Column.getColumn("FileExtnToGroupRel", "EXT_GRP_ID"), fileExtGrpId, QueryConstants.EQUAL));
					SyMUtil.getPersistence().delete(deleteQuery);
				}
				dataObject = SyMUtil.getPersistence().constructDataObject();
				for (HashMap<String, Object> fileExtn : (ArrayList<HashMap<String, Object>>) fileExtnGroupBean.get("fileextensions")) {
					Row fileExtnGrpMapRow = new Row("FileExtnToGroupRel");
					fileExtnGrpMapRow.set("EXT_GRP_ID", fileExtGrpId);
					// Each mapping points at the customer-specific link id that fillFileExtnIds
					// put into the map, not at the shared EXT_ID.
					fileExtnGrpMapRow.set("EXT_CUSTOMER_ID", fileExtn.get("extCxId"));
					dataObject.addRow(fileExtnGrpMapRow);
				}
				SyMUtil.getPersistence().add(dataObject);
			}
		}
		catch (Exception e) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
		}
		return fileExtGrpId;
	}

	/**
	 * An empty DataObject gives an empty list. Otherwise every FileExtensions row is mapped, since
	 * a count of 0 means no cap.
	 */
	private List<HashMap<String, Object>> fillFileExtns(DataObject dataObject)
			throws DataAccessException {
		List<HashMap<String, Object>> fileExtensions = new ArrayList<HashMap<String, Object>>();

		if (!dataObject.isEmpty()) {
			Iterator iterator = dataObject.getRows("FileExtensions");
			fileExtensions = fillFileExtns(iterator, 0);
		}

		return fileExtensions;
	}

	private List<HashMap<String, Object>> fillFileExtns(Iterator iterator, Integer extnCount) {
		Integer count = 0;
		List<HashMap<String, Object>> fileExtensions = new ArrayList<HashMap<String, Object>>();

		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();

			HashMap<String, Object> fileExtension = new HashMap<String, Object>();

			fileExtension.put("id", (Long) row.get("EXT_ID"));
			fileExtension.put("extn", (String) row.get("EXTENSIONS"));

			fileExtensions.add(fileExtension);
			// A positive extnCount stops the loop after that many rows, so 3 yields at most three
			// maps; 0 or less reads all rows.
			if (extnCount > 0 && ++count == extnCount) {
				break;
			}
		}

		return fileExtensions;
	}

	/**
	 * Method which is used to delete the file extension group of the customer
	 */

	@Override
	public Long deleteFileExtnGroup(Long fileExtnGrpId, Long customerID) {
		final String sourceMethod = "deleteFileExtnGroup";
		Criteria criteria;
		try {
			// A null or non-positive id skips the delete. The given id is returned either way,
			// whether or not a row was removed.
			if (fileExtnGrpId != null && fileExtnGrpId > 0) {
				criteria = new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_ID"), fileExtnGrpId, QueryConstants.EQUAL);
				// Scoping by customer means a group id belonging to another customer matches no
				// row.
				criteria = criteria.and(new Criteria(Column.getColumn("FileExtensionGroup", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				SyMUtil.getPersistence().delete(criteria);
			}
		} catch (Exception ex) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
		}
		return fileExtnGrpId;
	}


	/**
	 * Method which is used to get the ExtensionName by grp id and customer id 
	 */

	@Override
	public String getFileExtensionName(final Long fileExtnGrpId, final Long customerID) {
		final String sourceMethod = "getFileExtensionName";
		String fileExtnGrpName = "";
		Criteria criteria;
		try {
			// The result is an empty string when the id is null or non-positive, when no group
			// matches this customer, or when the stored name is null.
			if (fileExtnGrpId != null && fileExtnGrpId > 0) {
				criteria = new Criteria(Column.getColumn("FileExtensionGroup", "EXT_GRP_ID"), fileExtnGrpId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("FileExtensionGroup", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				final DataObject dataObject = SyMUtil.getPersistence().get("FileExtensionGroup", criteria);
				if (!dataObject.isEmpty()) {
					final Row extnGrpRow = dataObject.getRow("FileExtensionGroup");
					fileExtnGrpName = extnGrpRow.get("EXT_GRP_NAME") != null ? extnGrpRow.get("EXT_GRP_NAME").toString() : "";
				}
			}
		} catch (Exception ex) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ex);
		}
		return fileExtnGrpName;
	}

	/**
	 * getAllFileExtensions method to return HashMap filled with file extensions in HashMap<ExtensionName, Extension_ID> format.
	 */
	@Override
	public HashMap<String,Long> getAllFileExtensions(Long customerID)
	{
		HashMap<String,Long> fileExtensionMap = new HashMap<String,Long>();

		String sourceMethod = "getAllFileExtensions";

		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileExtensions"));
			selectQuery.addJoin(new Join("FileExtensions", "FileExtnToCustomerRel",
					new String[] {"EXT_ID"}, new String[] {"EXT_ID"}, Join.INNER_JOIN));
			// Only extensions linked to this customer are returned, mapped from name to EXT_ID,
			// with no paging or search filter.
			selectQuery.setCriteria(new Criteria(Column.getColumn("FileExtnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXT_ID"));
			selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXTENSIONS"));

			DataObject fileExtensionDO = SyMUtil.getPersistence().get(selectQuery);
			if(fileExtensionDO != null && !fileExtensionDO.isEmpty())
			{
				Iterator<Row> fileExtensionRowIterator = fileExtensionDO.getRows("FileExtensions");
				while(fileExtensionRowIterator.hasNext())
				{
					Row fileExtensionRow = fileExtensionRowIterator.next();
					fileExtensionMap.put((String)fileExtensionRow.get("EXTENSIONS"), (Long)fileExtensionRow.get("EXT_ID"));
				}
			}
		}
		catch (Exception exp) {
			SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+ exp.getMessage());
		}			
		return fileExtensionMap;
	}
}
