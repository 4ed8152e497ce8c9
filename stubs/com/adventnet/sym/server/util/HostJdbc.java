// Stand-in for the host server: small JDBC helpers the stand-ins use on the host tables (values as parameters).
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostJdbc {

    /** Work done on one connection in one transaction. */
    public interface Work<T> {
        T run(Connection conn) throws Exception;
    }

    private HostJdbc() {
    }

    /** Runs the work in one transaction: committed when it returns, rolled back when it throws. */
    public static <T> T inTransaction(Work<T> work) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                T result = work.run(conn);
                conn.commit();
                return result;
            } catch (Exception ex) {
                conn.rollback();
                throw ex;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        }
    }

    public static List<Map<String, Object>> query(String sql, Object... params) throws Exception {
        return inTransaction(conn -> query(conn, sql, params));
    }

    public static Object value(String sql, Object... params) throws Exception {
        return inTransaction(conn -> value(conn, sql, params));
    }

    public static int update(String sql, Object... params) throws Exception {
        return inTransaction(conn -> update(conn, sql, params));
    }

    public static Long insert(String sql, String keyColumn, Object... params) throws Exception {
        return inTransaction(conn -> insert(conn, sql, keyColumn, params));
    }

    /** Rows of the query, each a map from upper-case column label to value. */
    public static List<Map<String, Object>> query(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, null, params); ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(Connection conn, String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = query(conn, sql, params);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    public static int update(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, null, params)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an insert and returns the generated value of the key column. */
    public static Long insert(Connection conn, String sql, String keyColumn, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(conn, sql, keyColumn, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : null;
            }
        }
    }

    public static Long toLong(Object value) {
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    private static PreparedStatement prepare(Connection conn, String sql, String keyColumn, Object... params) throws SQLException {
        PreparedStatement ps = keyColumn == null ? conn.prepareStatement(sql) : conn.prepareStatement(sql, new String[] {keyColumn});
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
