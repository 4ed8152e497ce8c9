/*
 * Extends a root directory bean with its child subdirectories and files, and carries the whole
 * tree through the same HashMap form used by the other beans. fillDataFromMap lets the parent read
 * its own keys, then rebuilds each child from a list of maps. fetchMap does the reverse, turning
 * each child back into a map through the child's own fetchMap. The map keys subDirectoryBeans and
 * directoryFileBeans differ from the JSON names subDirectories and directoryFiles. A null child
 * list stays null in both directions, and setRootDirectoryBean fills the inherited fields from a
 * separate bean without touching the child lists.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RootDirectoryDetailsWrapperBean extends RootDirectoryBean
{
    @JsonProperty("subDirectories")
    private List<SubDirectoryBean> subDirectoryBeans;
    @JsonProperty("directoryFiles")
    private List<DirectoryFileBean> directoryFileBeans;

    @Override
    public void fillDataFromMap(HashMap<String, Object> props)
    {
        super.fillDataFromMap(props);
        // Both child lists must be stored as ArrayList instances of maps; any other List type
        // makes the cast throw ClassCastException.
        fillSubDirectoryMap((ArrayList<HashMap<String,Object>>) props.get("subDirectoryBeans"));
        fillDirectoryFileMap((ArrayList<HashMap<String,Object>>) props.get("directoryFileBeans"));
    }

    @Override
    public HashMap<String, Object> fetchMap()
    {
        HashMap<String, Object> props = super.fetchMap();
        props.put("subDirectoryBeans",fetchSubDirectoryMap());
        props.put("directoryFileBeans",fetchDirectoryFileMap());
        return props;
    }

    public RootDirectoryDetailsWrapperBean()
    {
    }

    public List<SubDirectoryBean> getSubDirectoryBeans()
    {
        return subDirectoryBeans;
    }

    /**
     * Returns null rather than an empty list when no subdirectories are set, so a null list comes
     * through a map round trip as null.
     */
    public List<HashMap<String, Object>> fetchSubDirectoryMap(){
        List<HashMap<String, Object>> subDirectoryBeanList = null;
        if(subDirectoryBeans != null){
            subDirectoryBeanList = new ArrayList <>();
            for (SubDirectoryBean subDirectory : subDirectoryBeans)
            {
                subDirectoryBeanList.add(subDirectory.fetchMap());
            }
        }
        return subDirectoryBeanList;
    }

    public void setSubDirectoryBeans(List<SubDirectoryBean> subDirectoryBeans)
    {
        this.subDirectoryBeans = subDirectoryBeans;
    }

    /**
     * A null argument leaves the current list as it is; otherwise the list is replaced, not
     * appended to.
     */
    public void fillSubDirectoryMap(List<HashMap<String,Object>> propsList){
        if(propsList != null){
            subDirectoryBeans = new ArrayList<>();
            for(HashMap<String,Object> map : propsList){
                SubDirectoryBean subDirectoryBean = new SubDirectoryBean();
                subDirectoryBean.fillDataFromMap(map);
                subDirectoryBeans.add(subDirectoryBean);
            }
        }
    }

    public List<DirectoryFileBean> getDirectoryFileBeans()
    {
        return directoryFileBeans;
    }

    public List<HashMap<String, Object>> fetchDirectoryFileMap(){
        // This local list shadows the field of the same name, so the field is reached only through
        // this.
        List<HashMap<String, Object>> directoryFileBeans = null;
        if(this.directoryFileBeans != null){
            directoryFileBeans = new ArrayList <>();
            for (DirectoryFileBean subDirectory : this.directoryFileBeans)
            {
                directoryFileBeans.add(subDirectory.fetchMap());
            }
        }
        return directoryFileBeans;
    }

    public void setDirectoryFileBeans(List<DirectoryFileBean> directoryFileBeans)
    {
        this.directoryFileBeans = directoryFileBeans;
    }

    public void fillDirectoryFileMap(List<HashMap<String,Object>> directoryFileBeans){
        if(directoryFileBeans != null) {
            this.directoryFileBeans = new ArrayList <>();
            for (HashMap<String, Object> map : directoryFileBeans) {
                DirectoryFileBean directoryFileBean = new DirectoryFileBean();
                directoryFileBean.fillDataFromMap(map);
                this.directoryFileBeans.add(directoryFileBean);
            }
        }
    }

    public void setRootDirectoryBean(RootDirectoryBean directoryBean){
        super.setFileCont(directoryBean.getFileCont());
        super.setFolderCount(directoryBean.getFolderCount());
        super.setResourceID(directoryBean.getResourceID());
        super.setTotalFileCount(directoryBean.getTotalFileCount());
        super.setTotalFolderCount(directoryBean.getTotalFolderCount());

        super.setDirectoryName(directoryBean.getDirectoryName());
        super.setRootDirectoryID(directoryBean.getRootDirectoryID());
        // setTotalSizeUnit runs after setTotalSize, so the source's unit text is the value kept,
        // whatever unit setTotalSize may store.
        super.setTotalSize(directoryBean.getTotalSize());
        super.setTotalSizeUnit(directoryBean.getTotalSizeUnit());
        super.setDetectedTime(directoryBean.getDetectedTime());
    }
}
