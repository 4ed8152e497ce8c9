/*
 * Extends the parent chart JSON generator so that area and multiple_bar charts get their own plot
 * options, column metadata, series rows and legend, while other graph types mostly fall back to
 * the parent's output. Every method reads inherited instance state, chiefly graphType, chartName,
 * zohoChartProps and parameterMap, so that state has to be set before any construct method runs.
 * constructChartData starts from the parent's chart JSON, adds plot options chosen by graphType,
 * and rotates the axes for four file-extension charts. It then attaches the legend from
 * constructLegendJSON and a no-data message. Series rows for area and multiple_bar come from a new
 * DCMGraphDataProducerImpl on each call.
 */
package com.me.smp.dcm.core.dashboard;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DCMChartJSONGeneratorImpl extends ZohoChartJSONGeneratorImpl {

    /**
     * Class name passed to every SyMLogger call as the source tag, alongside the shared
     * DashboardLogger logger.
     */
    private static String sourceClass = DCMChartJSONGeneratorImpl.class.getName();
    private static Logger logger = Logger.getLogger("DashboardLogger");

    /**
     * Refer - com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl
     */
    @Override
    public JSONObject constructChartData(){
        final String sourceMethod = "constructChartData";

        // The parent's JSON is extended in place: plot, legend and noDataHandler below overwrite
        // any parent entries under those keys, while axes is merged into. The plot and axes
        // changes are written into the parent's "chart" object, so that result must contain one.
        final JSONObject chartData = super.constructChartData();

        final JSONObject chartObj = (JSONObject) chartData.get("chart");

        // One events object is shared by the pie/bar and area plots, so a click or double click on
        // either names the same handler, redirectToURL; the multiple_bar plot is built without it.
        final JSONObject eventObj = new JSONObject();
        eventObj.put("click", "redirectToURL");
        eventObj.put("doubleclick","redirectToURL");

        // Pie and bar use the same plot options, and both the pie and the bar sections are written
        // whichever of the two is drawn, so one property set serves both types.
        if (graphType.equalsIgnoreCase("pie") || graphType.equalsIgnoreCase("bar")) {

            final JSONObject plotObj =  new JSONObject();
            final JSONObject plotOptionObj =  new JSONObject();
            final JSONObject pieInnerLabelObj = new JSONObject();
            final JSONObject dataLabelObj= new JSONObject();
            final JSONObject pieObj =  new JSONObject();
            final JSONObject barObj =  new JSONObject();

            // Every value here is copied straight from zohoChartProps by key; a key the props lack
            // is stored as null rather than left out.
            pieInnerLabelObj.put("show", zohoChartProps.get("plotPieInnerLableShow"));
            pieInnerLabelObj.put("showAs", zohoChartProps.get("plotPieInnerLableShowAs"));
            pieInnerLabelObj.put("fontSize", zohoChartProps.get("plotPieInnerLableFont"));

            dataLabelObj.put("type", zohoChartProps.get("plotPieDataLableType"));
            dataLabelObj.put("innerLabel",pieInnerLabelObj);
            dataLabelObj.put("showAs", zohoChartProps.get("plotPieDataLableShowAs"));
            dataLabelObj.put("show", zohoChartProps.get("plotPieDataLableShow"));
            dataLabelObj.put("fontSize", zohoChartProps.get("plotPieDataLableFont"));

            pieObj.put("datalabels",dataLabelObj);
            pieObj.put("maxRadius", zohoChartProps.get("plotPieMaxRadius"));
            pieObj.put("innerRadius", zohoChartProps.get("PlotPieInnerRadius"));

            barObj.put("maxBandWidth", zohoChartProps.get("PlotMaxBandwidth"));

            plotOptionObj.put("bar", barObj);
            plotOptionObj.put("pie", pieObj);

            plotObj.put("plotoptions",plotOptionObj);

            plotObj.put("events",eventObj);

            chartObj.put("plot",plotObj);

        }
        else if(graphType.equalsIgnoreCase("area")){

            final JSONObject areaObj = new JSONObject();
            final JSONObject areaMarkerObj =  new JSONObject();
            final JSONObject plotObj =  new JSONObject();
            final JSONObject plotOptionObj =  new JSONObject();

            areaObj.put("fillOpacity", zohoChartProps.get("plotAreaFillOpacity"));
            areaObj.put("strokeWidth", zohoChartProps.get("plotAreaStrokeWidth"));
            areaMarkerObj.put("enabled", zohoChartProps.get("plotAreaMarkerEnabled"));
            areaMarkerObj.put("size", zohoChartProps.get("plotAreaMarkerSize"));
            areaMarkerObj.put("innerStrokeWidth", zohoChartProps.get("plotAreaMarkerInnerStrokeWidth"));
            areaMarkerObj.put("outerFillColor", zohoChartProps.get("plotAreaMarkerOuterFillColor"));
            areaMarkerObj.put("outerStrokeOpacity", zohoChartProps.get("plotAreaMarkerOuterStrokeOpacity"));

            areaObj.put("marker",areaMarkerObj);
            plotOptionObj.put("area",areaObj);
            plotObj.put("plotoptions",plotOptionObj);
            plotObj.put("events",eventObj);
            chartObj.put("plot",plotObj);
            // Only the area branch adds to the inherited colourArray, appending this fixed colour
            // to whatever the list already holds.
            colourArray.add("#53bdef");

        }
        else if(graphType.equalsIgnoreCase("multiple_bar")){

            final JSONObject plot = new JSONObject();
            final JSONObject plotOptions = new JSONObject();
            final JSONObject bar = new JSONObject();

            // Multiple-bar settings are fixed in code rather than read from zohoChartProps: bar
            // padding 0.07 and a linear gradient with y2 of 100 and colorGamma [0.4, 0].
            bar.put("interPadding",0.07);

            final JSONObject gradients = new JSONObject();
            gradients.put("type","linear");


            final JSONObject options = new JSONObject();

            final JSONObject linear = new JSONObject();
            linear.put("y2",100);
            final JSONArray colorGamma = new JSONArray();
            colorGamma.add(0.4);
            colorGamma.add(0);

            linear.put("colorGamma",colorGamma);
            options.put("linear", linear);
            gradients.put("options", options);
            bar.put("gradients", gradients);
            plotOptions.put("bar",bar);
            plot.put("plotoptions",plotOptions);
            chartObj.put("plot",plot);
        }
        // These four names equal the DCMDashboardConstants file-extension card names; for them the
        // axes are rotated and the x axis reversed. Existing axes and xaxis objects are reused so
        // their other settings survive, and reversed is stored as the string "true" while rotated
        // is the boolean true.
        if(chartName.equals("file_extn_from_machine") || chartName.equals("file_extn_to_machine") || chartName.equals("file_extn_group_from_machine") || chartName.equals("file_extn_group_to_machine")){
            JSONObject axesObj = (JSONObject)chartObj.get("axes");
            if(axesObj == null){
                axesObj = new JSONObject();
            }
            JSONObject xAxis = (JSONObject) axesObj.get("xaxis");
            if(xAxis == null){
                xAxis = new JSONObject();
            }
            axesObj.put("rotated", true);
            xAxis.put("reversed","true");
            axesObj.put("xaxis",xAxis);
            chartObj.put("axes", axesObj);
        }

        chartData.put("chart",chartObj);

        // This calls the override below, so multiple_bar gets a fixed five-colour vertical legend
        // and every other type gets the parent's legend with an enabled flag added; it replaces
        // any legend the parent built.
        final JSONObject legend = constructLegendJSON(chartName);
        chartData.put("legend", legend);

        final JSONObject noDataHandler = new JSONObject();
        noDataHandler.put("text", zohoChartProps.get("nodataHandlerText"));
        noDataHandler.put("fontSize", zohoChartProps.get("nodataHandlerFontSize"));
        chartData.put("noDataHandler", noDataHandler);

        return chartData;
    }


    /**
     * Area and multiple_bar get column metadata built here; any other graph type, or an exception
     * inside either branch, ends at the parent's metadata, and a half-built object is discarded.
     */
    @Override
    public JSONObject constructMetaData(final String xAxisLabel, final String yAxisLabel) {
        final String sourceMethod = "constructMetaData";

        SyMLogger.info(logger,sourceClass, sourceMethod, "In DCMChartJSONGeneratorImpl-constructMetaData");

        try{
            // The area branch ignores the xAxisLabel and yAxisLabel arguments and names its
            // columns from the chart's own props, translated through I18N.
            if (graphType.equalsIgnoreCase("area")) {

                final JSONObject metaData = new JSONObject();

                final JSONArray columns = new JSONArray();

                final JSONObject axes = new JSONObject();

                final JSONArray yAxesIndex = new JSONArray();

                final JSONArray xAxesIndex = new JSONArray();

                final JSONArray yAxesIndex2 = new JSONArray();

                final JSONArray toolTip = new JSONArray();

                final JSONObject xAxisColumn = new JSONObject();
                final JSONObject yAxisColumn = new JSONObject();
                final JSONObject timeXAxisColumn = new JSONObject();

                //y rendererlist

                yAxesIndex2.add(1);

                // y is a nested array, [[1]], while x is flat, [0]; the numbers match the columns'
                // dataindex values, so column 1 is plotted against the time column 0, and the
                // tooltip lists both.
                yAxesIndex.add(yAxesIndex2);
                //x rendererlist
                xAxesIndex.add(0);

                //tooltip
                toolTip.add(0);
                toolTip.add(1);


                axes.put("x", xAxesIndex);
                axes.put("y", yAxesIndex);
                axes.put("tooltip", toolTip);

                // getChartProps receives xmlFileName under XML_NAME through the shared
                // parameterMap; the entry is left in the map, so later uses of it, such as
                // constructSeriesData, also carry it.
                parameterMap.put("XML_NAME", xmlFileName);
                final HashMap<String,String> chartProps =  graphDataProducer.getChartProps(chartName, parameterMap);

                final String xAxisLabelName = I18N.getMsg(chartProps.get("xaxislabel"));
                final String yAxisLabelName = I18N.getMsg(chartProps.get("yaxislabel"));

                xAxisColumn.put("dataindex", 0);
                xAxisColumn.put("columnname", xAxisLabelName);
                xAxisColumn.put("datatype", "time");

                yAxisColumn.put("dataindex", 1);
                yAxisColumn.put("columnname", yAxisLabelName);
                yAxisColumn.put("datatype", "numeric");

                final JSONObject format = new JSONObject();
                format.put("specifier", "dd MMM'YY");

                // The time column is read with inputformat and shown with the separate format
                // specifier, so the displayed text can differ from the incoming text.
                timeXAxisColumn.put("inputformat", "dd MMM YYYY");
                timeXAxisColumn.put("subfunction", "ABSDAY");
                timeXAxisColumn.put("format", format);

                xAxisColumn.put("time",timeXAxisColumn);

                columns.add(xAxisColumn);
                columns.add(yAxisColumn);

                metaData.put("columns", columns);
                metaData.put("axes", axes);

                SyMLogger.info(logger,sourceClass, sourceMethod, "End of DCM ZohoChartJSONGeneratorImpl-constructMetaData for area"+metaData);

                return metaData;

            }else if(graphType.equalsIgnoreCase("multiple_bar")){

                // Multiple-bar metadata uses the caller's labels, takes column data types from
                // zohoChartProps and adds a third column, Status, with no dataindex or datatype.
                final JSONObject metaData = new JSONObject();

                final JSONArray columns = new JSONArray();

                final JSONObject axes = new JSONObject();

                final JSONArray yAxesIndex = new JSONArray();

                final JSONArray xAxesIndex = new JSONArray();

                final JSONArray yAxesIndex2 = new JSONArray();

                final JSONArray toolTip = new JSONArray();

                final JSONObject xAxisColumn = new JSONObject();

                final JSONObject yAxisColumn = new JSONObject();

                final JSONArray clr = new JSONArray();

                final JSONObject xAxisColumn2 = new JSONObject();

                //y rendererlist

                yAxesIndex2.add(1);

                yAxesIndex.add(yAxesIndex2);
                //x rendererlist
                xAxesIndex.add(0);

                //tooltip
                toolTip.add(0);
                toolTip.add(1);
                toolTip.add(2);

                // clr and the third tooltip entry both name 2, the position of the Status column
                // in columns.
                clr.add(2);


                axes.put("x", xAxesIndex);
                axes.put("y", yAxesIndex);
                axes.put("tooltip", toolTip);
                axes.put("clr", clr);

                xAxisColumn.put("dataindex", 0);
                xAxisColumn.put("columnname", xAxisLabel);
                xAxisColumn.put("datatype", zohoChartProps.get("xAxisDataType"));

                yAxisColumn.put("dataindex", 1);
                yAxisColumn.put("columnname", yAxisLabel);
                yAxisColumn.put("datatype", zohoChartProps.get("yAxisDataType"));

                xAxisColumn2.put("columnname", "Status");

                columns.add(xAxisColumn);
                columns.add(yAxisColumn);
                columns.add(xAxisColumn2);

                metaData.put("axes", axes);
                metaData.put("columns", columns);

                return metaData;

            }
        }catch(Exception e){
            // Logging here and falling through means the parent's metadata is returned instead of
            // an error.
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception in DCMChartJSONGeneratorImpl-constructMetaData", e);
        }


        return super.constructMetaData(xAxisLabel, yAxisLabel);
    }




    /**
     * Returns the parent's canvas JSON unchanged.
     */
    @Override
    public JSONObject constructCanvasData() {
        final JSONObject canvasData = super.constructCanvasData();

        return canvasData;
    }


    @Override
    public JSONObject constructLegendJSON(final String chartName){
        // Multiple-bar legends are built from scratch: vertical layout and five fixed colours,
        // with no enabled key and nothing taken from the parent's legend or from zohoChartProps.
        if(graphType.equalsIgnoreCase("multiple_bar")){

            final JSONObject legendObj= new JSONObject();
            legendObj.put("layout", "vertical");
            final JSONArray colorArray = new JSONArray();
            colorArray.add("#04C36B");
            colorArray.add("#FF465B");
            colorArray.add("#3A92E9");
            colorArray.add("#FDC33A");
            colorArray.add("#D65587");
            legendObj.put("colors",colorArray);
            return legendObj;
        }else{
            // Other types keep the parent's legend and only have enabled overwritten from the
            // LegendEnable prop.
            final JSONObject legendObj = super.constructLegendJSON(chartName);
            legendObj.put("enabled", zohoChartProps.get("LegendEnable"));
            return legendObj;
        }

    }

    @Override
    public JSONObject constructSeriesData(){
        final String sourceMethod = "constructSeriesData";

        SyMLogger.info(logger,sourceClass, sourceMethod, "In DCMChartJSONGeneratorImpl-constructSeriesData");

        final JSONObject seriesData = new JSONObject();

        if(graphType.equalsIgnoreCase("area")){

            JSONArray chartData=null;
            try {
                // A new DCMGraphDataProducerImpl is made per call instead of using the inherited
                // graphDataProducer, and it gets the same parameterMap, which holds XML_NAME if
                // the area metadata was built first.
                final DCMGraphDataProducerImpl dcmGraphDataProducerImpl = new DCMGraphDataProducerImpl();
                chartData = dcmGraphDataProducerImpl.getGraphDataForAreaMap(chartName,parameterMap);
            } catch (Exception ex) {
                // On any failure chartdata is set to an empty array, so the chart still receives a
                // series object; the error is only logged.
                chartData = new JSONArray();
                SyMLogger.error(logger,sourceClass, sourceMethod, "Exception while constructing DCM chart series data for area type", ex);
            }

            seriesData.put("chartdata", chartData);

            return seriesData;

        }else if(graphType.equalsIgnoreCase("multiple_bar")){

            JSONArray chartData=null;
            try {
                final DCMGraphDataProducerImpl dcmGraphDataProducerImpl = new DCMGraphDataProducerImpl();
                chartData = dcmGraphDataProducerImpl.getGraphDataForMultipleBar(chartName,parameterMap);
            } catch (Exception ex) {
                // Same fallback as the area branch: a failed fetch yields an empty chartdata
                // array.
                chartData = new JSONArray();
                SyMLogger.error(logger,sourceClass, sourceMethod, "Exception while constructing DCM chart series data for multiple_bar type", ex);
            }

            seriesData.put("chartdata", chartData);

            return seriesData;
        }

         // Other graph types get the parent's series data; the empty seriesData object built above
         // is dropped.
         return super.constructSeriesData();

    }




}
