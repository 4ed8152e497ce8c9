// Stand-in for the host server: collection look-ups (Collection, CfgDataToCollection, ConfigData).
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.devicemanagement.framework.server.exception.SyMException;

public class CollectionUtilCore {

    /** The collection's Collection row; empty when there is no such collection. */
    public static DataObject getCollection(Long collectionId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addSelectColumn(Column.getColumn("Collection", "*"));
        query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    /** The CONFIG_ID of the collection's configuration data, or null. */
    public static Integer getConfigIdForCollectionId(Long collectionId) throws SyMException {
        try {
            Object id = HostJdbc.value("SELECT d.CONFIG_ID FROM CfgDataToCollection c JOIN ConfigData d ON d.CONFIG_DATA_ID = c.CONFIG_DATA_ID"
                    + " WHERE c.COLLECTION_ID = ? ORDER BY d.CONFIG_DATA_ID", collectionId);
            return id == null ? null : ((Number) id).intValue();
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }
}
