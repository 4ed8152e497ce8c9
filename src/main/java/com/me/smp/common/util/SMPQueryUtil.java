package com.me.smp.common.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a select query and returns its joined result rows, each as the values of the given column
 * labels (the select columns' aliases). Used by Security's data providers for queries over joins.
 */
public final class SMPQueryUtil {

    private SMPQueryUtil() {
    }

    public static List<Object[]> rows(SelectQuery query, String... labels) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        RelationalAPI api = RelationalAPI.getInstance();
        try (Connection connection = api.getConnection()) {
            DataSet dataSet = api.executeQuery(query, connection);
            try {
                while (dataSet.next()) {
                    Object[] row = new Object[labels.length];
                    for (int i = 0; i < labels.length; i++) {
                        row[i] = dataSet.getValue(labels[i]);
                    }
                    rows.add(row);
                }
            } finally {
                dataSet.close();
            }
        }
        return rows;
    }

    /** The values of the first label over all rows, as longs, without nulls or repeats, in row order. */
    public static List<Long> longs(SelectQuery query, String label) throws Exception {
        List<Long> values = new ArrayList<>();
        for (Object[] row : rows(query, label)) {
            if (row[0] != null && !values.contains(((Number) row[0]).longValue())) {
                values.add(((Number) row[0]).longValue());
            }
        }
        return values;
    }
}
