/*
 * Extends a subdirectory bean with its own child subdirectories and files, so one level of a
 * directory tree can be passed as a HashMap and rebuilt from it. fillDataFromMap lets the parent
 * read its keys, then turns each map in the subDirectoryBeans and directoryFileBeans lists into a
 * bean. fetchMap adds those lists back as maps built by each child's fetchMap. Children are
 * rebuilt as plain SubDirectoryBean objects, not as wrappers. A null child list stays null in both
 * directions.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubDirectoryDetailsWrapperBean extends SubDirectoryBean
{
    @JsonProperty("subDirectories")
    private List<SubDirectoryBean> subDirectoryBeans;
    @JsonProperty("directoryFiles")
    private List<DirectoryFileBean> directoryFileBeans;

    @Override
    public void fillDataFromMap(HashMap<String,Object> props){
        super.fillDataFromMap(props);
        // Both lists must be ArrayList instances; any other List type makes the cast throw
        // ClassCastException. An absent key leaves that child list unchanged.
        fillSubDirectoryProps((ArrayList<HashMap<String, Object>>) props.get("subDirectoryBeans"));
        fillDirectoryFileProps((ArrayList<HashMap<String, Object>>) props.get("directoryFileBeans"));
    }

    @Override
    public HashMap<String, Object> fetchMap()
    {
        HashMap<String, Object> props = super.fetchMap();
        props.put("subDirectoryBeans",fetchSubDirectoryMap());
        props.put("directoryFileBeans",fetchDirectoryFileMap());

        return props;
    }

    public SubDirectoryDetailsWrapperBean()
    {
    }
    public List<SubDirectoryBean> getSubDirectoryBeans()
    {
        return subDirectoryBeans;
    }

    /**
     * Yields null, not an empty list, when no subdirectories are set.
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
     * Each map becomes a new SubDirectoryBean. A null argument keeps the existing list; otherwise
     * the list is replaced.
     */
    public void fillSubDirectoryProps(List<HashMap<String,Object>> propsList){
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
        // The local list shadows the field, which is read through this.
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

    public void fillDirectoryFileProps(List<HashMap<String,Object>> directoryFileBeans){
        if(directoryFileBeans != null){
            this.directoryFileBeans = new ArrayList<>();
            for(HashMap<String, Object> prop : directoryFileBeans){
                DirectoryFileBean directoryFileBean = new DirectoryFileBean();
                directoryFileBean.fillDataFromMap(prop);
                this.directoryFileBeans.add(directoryFileBean);
            }
        }
    }

    /**
     * Copies the six inherited subdirectory fields from another bean and leaves this wrapper's
     * child lists as they are.
     */
    public void setSubDirectoryBean(SubDirectoryBean directoryBean){
        super.setFileCount(directoryBean.getFileCount());
        super.setFolderCount(directoryBean.getFolderCount());
        super.setParentDirectoryID(directoryBean.getParentDirectoryID());
        super.setRootDirectoryID(directoryBean.getRootDirectoryID());
        super.setSubDirectoryID(directoryBean.getSubDirectoryID());
        super.setSubDirectoryName(directoryBean.getSubDirectoryName());
    }
}
