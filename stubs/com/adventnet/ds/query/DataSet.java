// Stand-in for the host server: the open result of RelationalAPI.executeQuery; values by
// 1-based index or by column label (the alias, else the column name), case-insensitive.
package com.adventnet.ds.query;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DataSet {

    private final Statement statement;
    private final ResultSet resultSet;
    private final Map<String, Integer> labels = new HashMap<>();

    public DataSet(Statement statement, ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        ResultSetMetaData md = resultSet.getMetaData();
        for (int i = md.getColumnCount(); i >= 1; i--) { // the first of equal labels wins
            labels.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), i);
        }
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(int index) throws SQLException {
        return value(resultSet.getObject(index));
    }

    public Object getValue(String label) throws SQLException {
        Integer index = labels.get(label.toUpperCase(Locale.ROOT));
        if (index == null) {
            throw new SQLException("No column " + label + " in the result " + labels.keySet());
        }
        return getValue(index);
    }

    /** Reads CLOBs as strings; other values as JDBC gives them. */
    public static Object value(Object v) throws SQLException {
        return v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
    }

    public boolean isClosed() throws SQLException {
        return resultSet.isClosed();
    }

    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
