/*
 * Carries one root directory's id, name, byte size, readable size text and detection time, and
 * copies them to and from a HashMap keyed by the field names. fillDataFromMap and fetchMap use the
 * same five keys and the same fallbacks: 0 for the Long fields and an empty string for the String
 * fields. So a bean that has been through a map round trip never holds null. setTotalSize keeps
 * the size text in step with the byte count by recomputing it, but setTotalSizeUnit can still
 * override it afterwards.
 */
package com.me.smp.dcm.api.v1.model;

import com.me.smp.dcm.api.v1.service.ContentDiscoveryService;

import java.util.HashMap;

/**
*Use to store information of Root Directory like its name , size etc ..
*/

public class RootDirectoryBasicBean
{

    private Long rootDirectoryID;
    private String directoryName;
    private Long totalSize;
    private String totalSizeUnit;
    private Long detectedTime;

    public void fillDataFromMap(HashMap<String,Object>props){
        // Absent or null keys fall back to 0 or an empty string. A present value must already be a
        // Long or a String, so an Integer stored under a Long key makes the cast throw
        // ClassCastException.
        rootDirectoryID = props.get("rootDirectoryID") != null? (Long)props.get("rootDirectoryID"):0L;
        directoryName = props.get("directoryName") != null? (String)props.get("directoryName"):"";
        totalSize = props.get("totalSize") != null? (Long)props.get("totalSize"):0L;
        totalSizeUnit = props.get("totalSizeUnit") != null? (String)props.get("totalSizeUnit"):"";
        detectedTime = props.get("detectedTime") != null? (Long)props.get("detectedTime"):0L;
    }
    public HashMap<String,Object> fetchMap(){
        HashMap<String, Object> props = new HashMap<>();
        props.put("rootDirectoryID",rootDirectoryID != null ? rootDirectoryID : 0l);
        props.put("directoryName",directoryName != null ? directoryName : "");
        props.put("totalSize",totalSize != null ? totalSize : 0l);
        props.put("totalSizeUnit",totalSizeUnit != null ? totalSizeUnit : "");
        props.put("detectedTime",detectedTime != null ? detectedTime : 0l);
        return props;
    }

    public Long getRootDirectoryID()
    {
        return rootDirectoryID;
    }

    public void setRootDirectoryID(final Long rootDirectoryID)
    {
        this.rootDirectoryID = rootDirectoryID;
    }

    public String getDirectoryName()
    {
        return directoryName;
    }

    public void setDirectoryName(final String directoryName)
    {
        this.directoryName = directoryName;
    }

    public Long getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(final Long totalSize)
    {
        this.totalSize = totalSize;
        // The unit text is derived from the byte count through ContentDiscoveryService, using a
        // new service instance on each call.
        this.totalSizeUnit = new ContentDiscoveryService().convertByteToHigherUnits(totalSize);
    }

    public String getTotalSizeUnit()
    {
        return totalSizeUnit;
    }

    public void setTotalSizeUnit(final String totalSizeUnit)
    {
        this.totalSizeUnit = totalSizeUnit;
    }

    public Long getDetectedTime()
    {
        return detectedTime;
    }

    public void setDetectedTime(final Long detectedTime)
    {
        this.detectedTime = detectedTime;
    }
}
