// Stand-in for the host server: static entry to the persistence service (same work as Persistence).
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public final class DataAccess {

    private DataAccess() {
    }

    /** The transaction manager: a transaction begun on a thread holds every persistence call on it. */
    public static javax.transaction.TransactionManager getTransactionManager() {
        return com.adventnet.db.api.HostTransactionManager.INSTANCE;
    }

    public static DataObject constructDataObject() {
        return Persistence.getInstance().constructDataObject();
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        return Persistence.getInstance().get(query);
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return Persistence.getInstance().get(tableName, criteria);
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        return Persistence.getInstance().update(dataObject);
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return Persistence.getInstance().update(query);
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return Persistence.getInstance().delete(query);
    }

    /** Deletes the rows of the table that match the criteria. */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        com.adventnet.ds.query.DeleteQueryImpl query = new com.adventnet.ds.query.DeleteQueryImpl(tableName);
        query.setCriteria(criteria);
        return delete(query);
    }
}
