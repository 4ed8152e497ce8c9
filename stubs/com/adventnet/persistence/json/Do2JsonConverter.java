// Stand-in for the host server: a DataObject as JSON, {"Table": [{"COLUMN": value, ...}, ...], ...}.
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Do2JsonConverter {

    private Do2JsonConverter() {
    }

    public static String getJsonString(DataObject dataObject) throws DataAccessException {
        JSONObject json = new JSONObject();
        for (String table : dataObject.getTableNames()) {
            JSONArray rows = new JSONArray();
            for (Iterator it = dataObject.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                JSONObject o = new JSONObject();
                for (String column : row.getColumns()) {
                    Object v = row.get(column);
                    o.put(column, v == null ? JSONObject.NULL
                            : v instanceof Number || v instanceof Boolean ? v : v.toString());
                }
                rows.put(o);
            }
            json.put(table, rows);
        }
        return json.toString();
    }
}
