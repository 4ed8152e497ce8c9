// Stand-in for the host server: base of a dashboard graph's data. The chart properties of a graph
// are conf/graphs/<graph name>.properties under the server home; the base entries are the
// name/value pairs of getGraphValues.
package com.me.devicemanagement.framework.webclient.graphs.data;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

public class GraphDataProducer {

    public HashMap<String, String> getChartProps(String graphName, HashMap parameterMap) throws Exception {
        HashMap<String, String> chartProps = new HashMap<>();
        File file = new File(HostSettings.serverHome(), "conf" + File.separator + "graphs" + File.separator + graphName + ".properties");
        if (file.isFile()) {
            Properties props = FileAccessUtil.readProperties(file.getPath());
            for (String key : props.stringPropertyNames()) {
                chartProps.put(key, props.getProperty(key));
            }
        }
        return chartProps;
    }

    /** Name to value of the graph; null when this producer has no such graph. */
    public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) throws Exception {
        return null;
    }

    public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap parameterMap) throws Exception {
        LinkedList<GraphEntry> entries = new LinkedList<>();
        HashMap<String, Long> values = getGraphValues(graphName, parameterMap);
        if (values != null) {
            for (Map.Entry<String, Long> value : values.entrySet()) {
                GraphEntry entry = new GraphEntry();
                entry.setName(value.getKey());
                entry.setLabel(value.getKey());
                entry.setValue(value.getValue());
                entries.add(entry);
            }
        }
        return entries;
    }
}
