// Stand-in for the host server: database facts and single-value look-ups over JDBC.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class DBUtil {

    private DBUtil() {
    }

    /** The database product in lower case ("h2" here). */
    public static String getActiveDBName() {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return con.getMetaData().getDatabaseProductName().toLowerCase();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot reach the database", e);
        }
    }

    /** The valueColumn of the first row of table whose keyColumn equals key; null when none. */
    public static Object getValueFromDB(String table, String keyColumn, Object key, String valueColumn) throws SQLException {
        for (String name : new String[] {table, keyColumn, valueColumn}) {
            if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("Not a table or column name: " + name);
            }
        }
        return HostDB.value("SELECT " + valueColumn + " FROM " + table + " WHERE " + keyColumn + " = ?", key);
    }

    /** The column's value of each row, in order. */
    public static List getColumnValuesAsList(Iterator rows, String column) {
        List values = new ArrayList();
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(column));
        }
        return values;
    }

    public static HashSet getColumnValuesAsSet(Iterator rows, String column) {
        return new HashSet(getColumnValuesAsList(rows, column));
    }

    /** How many of the data object's rows of the table match the criteria. */
    public static int getDOSize(DataObject dataObject, String table, Criteria criteria) throws Exception {
        int size = 0;
        for (Iterator rows = dataObject.getRows(table, criteria); rows.hasNext(); rows.next()) {
            size++;
        }
        return size;
    }

    /** How many rows of the table match the criteria (rows whose column is not null). */
    public static int getRecordActualCount(String table, String column, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.addSelectColumn(Column.getColumn(table, column).count());
        query.setCriteria(criteria);
        return count(query);
    }

    /** How many distinct values of table.column the query gives; the query itself is left unchanged. */
    public static int getRecordCount(SelectQuery selectQuery, String table, String column) throws Exception {
        SelectQuery query = (SelectQuery) selectQuery.clone();
        for (Column selected : new ArrayList<>(query.getSelectColumns())) {
            query.removeSelectColumn(selected);
        }
        query.addSelectColumn(Column.getColumn(table, column).distinct().count());
        return count(query);
    }

    private static int count(SelectQuery query) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, con);
            try {
                return dataSet.next() ? ((Number) dataSet.getValue(1)).intValue() : 0;
            } finally {
                dataSet.close();
            }
        }
    }
}
