// Stand-in for the host server: columns, primary key and identity column of a table, read from
// H2's INFORMATION_SCHEMA (cached once the table exists).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TableMeta {

    private static final Map<String, TableMeta> CACHE = new ConcurrentHashMap<>();

    final List<String> columns = new ArrayList<>();
    final List<String> primaryKey = new ArrayList<>();
    String identity;

    static TableMeta of(String table) throws SQLException {
        String name = table.toUpperCase(Locale.ROOT);
        TableMeta meta = CACHE.get(name);
        if (meta == null) {
            meta = new TableMeta();
            try (Connection con = RelationalAPI.getInstance().getConnection()) {
                try (PreparedStatement ps = con.prepareStatement("SELECT COLUMN_NAME, IS_IDENTITY FROM "
                        + "INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = ? "
                        + "ORDER BY ORDINAL_POSITION")) {
                    ps.setString(1, name);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            meta.columns.add(rs.getString(1));
                            if ("YES".equals(rs.getString(2))) {
                                meta.identity = rs.getString(1);
                            }
                        }
                    }
                }
                try (PreparedStatement ps = con.prepareStatement("SELECT K.COLUMN_NAME FROM "
                        + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS C JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K "
                        + "ON K.CONSTRAINT_SCHEMA = C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME "
                        + "WHERE C.CONSTRAINT_TYPE = 'PRIMARY KEY' AND C.TABLE_SCHEMA = SCHEMA() "
                        + "AND C.TABLE_NAME = ? ORDER BY K.ORDINAL_POSITION")) {
                    ps.setString(1, name);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            meta.primaryKey.add(rs.getString(1));
                        }
                    }
                }
            }
            if (!meta.columns.isEmpty()) {
                CACHE.put(name, meta);
            }
        }
        return meta;
    }
}
