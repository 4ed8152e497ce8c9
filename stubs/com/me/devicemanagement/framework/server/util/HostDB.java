// Stand-in for the host server: plain JDBC access to the host database for the other stand-ins.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class HostDB {

    private HostDB() {
    }

    /** Runs a query with JDBC parameters; each row is an array of its column values. */
    public static List<Object[]> query(String sql, Object... params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            List<Object[]> rows = new ArrayList<>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws SQLException {
        List<Object[]> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    public static int update(String sql, Object... params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
