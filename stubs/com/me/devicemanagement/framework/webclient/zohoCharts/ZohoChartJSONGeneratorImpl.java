// Stand-in for the host server: builds a dashboard chart's JSON (chart, metadata, series, canvas,
// legend) from a graph's data producer. Display settings are conf/zohocharts.properties under the
// server home; getChartJSON is how the host asks for a chart.
package com.me.devicemanagement.framework.webclient.zohoCharts;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ZohoChartJSONGeneratorImpl {

    protected String chartName;
    protected String graphType;
    protected String xmlFileName;
    protected HashMap parameterMap;
    protected GraphDataProducer graphDataProducer;
    protected HashMap<String, Object> zohoChartProps = new HashMap<>();
    protected JSONArray colourArray = new JSONArray();

    public JSONObject getChartJSON(String chartName, String graphType, HashMap parameterMap, GraphDataProducer graphDataProducer) throws Exception {
        this.chartName = chartName;
        this.graphType = graphType;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
        this.graphDataProducer = graphDataProducer;
        this.xmlFileName = this.parameterMap.containsKey("XML_NAME") ? String.valueOf(this.parameterMap.get("XML_NAME")) : chartName;
        File file = new File(HostSettings.serverHome(), "conf" + File.separator + "zohocharts.properties");
        if (file.isFile()) {
            Properties props = FileAccessUtil.readProperties(file.getPath());
            for (String key : props.stringPropertyNames()) {
                zohoChartProps.put(key, props.getProperty(key));
            }
        }
        HashMap<String, String> chartProps = graphDataProducer.getChartProps(chartName, this.parameterMap);
        JSONObject chartJSON = constructChartData();
        chartJSON.put("metadata", constructMetaData(label(chartProps.get("xaxislabel")), label(chartProps.get("yaxislabel"))));
        chartJSON.put("seriesdata", constructSeriesData());
        chartJSON.put("canvas", constructCanvasData());
        return chartJSON;
    }

    private static String label(String key) {
        return key == null ? "" : I18N.getMsg(key);
    }

    /** {"chart": {"colors": colourArray}, "legend": ...}. */
    public JSONObject constructChartData() {
        JSONObject chart = new JSONObject();
        chart.put("colors", colourArray);
        JSONObject chartData = new JSONObject();
        chartData.put("chart", chart);
        chartData.put("legend", constructLegendJSON(chartName));
        return chartData;
    }

    /** Column 0 is the x axis (ordinal), column 1 the y axis (numeric). */
    public JSONObject constructMetaData(String xAxisLabel, String yAxisLabel) {
        JSONObject xColumn = new JSONObject();
        xColumn.put("dataindex", 0);
        xColumn.put("columnname", xAxisLabel);
        xColumn.put("datatype", "ordinal");
        JSONObject yColumn = new JSONObject();
        yColumn.put("dataindex", 1);
        yColumn.put("columnname", yAxisLabel);
        yColumn.put("datatype", "numeric");
        JSONArray columns = new JSONArray();
        columns.add(xColumn);
        columns.add(yColumn);
        JSONArray x = new JSONArray();
        x.add(0);
        JSONArray y = new JSONArray();
        JSONArray yInner = new JSONArray();
        yInner.add(1);
        y.add(yInner);
        JSONArray tooltip = new JSONArray();
        tooltip.add(0);
        tooltip.add(1);
        JSONObject axes = new JSONObject();
        axes.put("x", x);
        axes.put("y", y);
        axes.put("tooltip", tooltip);
        JSONObject metaData = new JSONObject();
        metaData.put("columns", columns);
        metaData.put("axes", axes);
        return metaData;
    }

    public JSONObject constructCanvasData() {
        JSONObject title = new JSONObject();
        title.put("text", zohoChartProps.get("canvasTitle"));
        JSONObject canvas = new JSONObject();
        canvas.put("title", title);
        return canvas;
    }

    public JSONObject constructLegendJSON(String chartName) {
        JSONObject legend = new JSONObject();
        legend.put("enabled", Boolean.TRUE);
        legend.put("colors", colourArray);
        return legend;
    }

    /** {"chartdata": [{"type": graphType, "data": [[[name, value], ...]]}]} from the producer's entries. */
    public JSONObject constructSeriesData() {
        JSONArray points = new JSONArray();
        try {
            for (GraphEntry entry : graphDataProducer.getGraphColumnsWithValues(chartName, parameterMap)) {
                JSONArray point = new JSONArray();
                point.add(entry.getLabel() != null ? entry.getLabel() : entry.getName());
                point.add(entry.getValue());
                points.add(point);
                if (entry.getColor() != null) {
                    colourArray.add(entry.getColor());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the data of chart " + chartName, e);
        }
        JSONArray data = new JSONArray();
        data.add(points);
        JSONObject series = new JSONObject();
        series.put("type", graphType);
        series.put("data", data);
        JSONArray chartData = new JSONArray();
        chartData.add(series);
        JSONObject seriesData = new JSONObject();
        seriesData.put("chartdata", chartData);
        return seriesData;
    }
}
