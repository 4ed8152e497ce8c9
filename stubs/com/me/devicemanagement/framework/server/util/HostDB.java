// Stand-in for the host server: plain JDBC access to the host database for the other stand-ins,
// each call on its own connection, through the statement helpers of HostJdbc.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.util.HostJdbc;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HostDB {

    private HostDB() {
    }

    /** Runs a query with JDBC parameters; each row is an array of its column values. */
    public static List<Object[]> query(String sql, Object... params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            List<Object[]> rows = new ArrayList<>();
            for (Map<String, Object> row : HostJdbc.query(con, sql, params)) {
                rows.add(row.values().toArray());
            }
            return rows;
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return HostJdbc.value(con, sql, params);
        }
    }

    public static int update(String sql, Object... params) throws SQLException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            return HostJdbc.update(con, sql, params);
        }
    }
}
