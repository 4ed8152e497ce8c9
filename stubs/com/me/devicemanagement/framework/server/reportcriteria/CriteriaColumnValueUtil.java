// Stand-in for the host server: report-criteria columns (CRColumns rows) and their browse values.
// A column whose name ends in I18N holds message keys (data type "I18N"); others are "CHAR".
package com.me.devicemanagement.framework.server.reportcriteria;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CriteriaColumnValueUtil {

    private static final CriteriaColumnValueUtil INSTANCE = new CriteriaColumnValueUtil();

    public static CriteriaColumnValueUtil getInstance() {
        return INSTANCE;
    }

    public DataObject crcolumnDetails(Long columnId) throws Exception {
        return SyMUtil.getPersistence().get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnId, 0));
    }

    public String getDataType(DataObject columnDetails) throws Exception {
        Row row = columnDetails.getFirstRow("CRColumns");
        String name = row == null ? null : (String) row.get("COLUMN_NAME");
        return name != null && name.toUpperCase().endsWith("I18N") ? "I18N" : "CHAR";
    }

    /** Stored value to display text, from HostCRTransformValue; only the given values when a list is given. */
    public Map<Object, String> getTranformValueList(Long columnId, List values) throws Exception {
        Map<Object, String> transformed = new LinkedHashMap<>();
        for (Object[] row : HostDB.query("SELECT COLUMN_VALUE, DISPLAY_VALUE FROM HostCRTransformValue WHERE COLUMN_ID = ? ORDER BY DISPLAY_VALUE", columnId)) {
            if (values == null || values.isEmpty() || values.contains(row[0])) {
                transformed.put(row[0], (String) row[1]);
            }
        }
        return transformed;
    }

    /** The display texts that contain the filter (any case; null or empty filter: all). */
    public List getBrowseValuesWithTransformation(Map<Object, String> transformed, String filter) {
        List<String> values = new ArrayList<>();
        for (String text : transformed.values()) {
            if (matches(text, filter)) {
                values.add(text);
            }
        }
        return values;
    }

    /** The query's last select column, as text; I18N values as their messages, then filtered. */
    public List getBrowseValueList(SelectQuery query, String dataType, String filter) throws Exception {
        List<String> values = new ArrayList<>();
        boolean i18n = "I18N".equalsIgnoreCase(dataType);
        int last = query.getSelectColumns().size();
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, con);
            try {
                while (dataSet.next()) {
                    Object value = dataSet.getValue(last);
                    if (value != null) {
                        String text = i18n ? I18N.getMsg(value.toString()) : value.toString();
                        if (!i18n || matches(text, filter)) {
                            values.add(text);
                        }
                    }
                }
            } finally {
                dataSet.close();
            }
        }
        return values;
    }

    private static boolean matches(String text, String filter) {
        return filter == null || filter.isEmpty() || text.toLowerCase().contains(filter.toLowerCase());
    }
}
