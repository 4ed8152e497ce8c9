/*
 * Represents a group of file extensions, exposed in JSON as groupName with its nested extension
 * list, and converts it to and from a map. fetchMap writes nested entries under "fileextensions",
 * which fillDataFromMap accepts when "fileExtensions" is absent, so a fetched map reads back with
 * its extensions. Null fields default to 0 or an empty string, except that fetchMap writes a null
 * description as "--".
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileExtnGroupBean {
	private Long id;
	@JsonProperty("groupName")
	private String extn;
	private String groupDescription;
	private Long extnCount;
	private Long cxId;
	@JsonProperty("fileextension")
	private List<FileExtensionBean> fileExtensions;
	
	public FileExtnGroupBean() {

	}

	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> grpMap = new HashMap<>();
		grpMap.put("id", this.id!= null ? this.id : 0);
		grpMap.put("extn", this.extn!=null?this.extn:"");
		grpMap.put("groupDescription",this.groupDescription!=null?this.groupDescription :"--");
		grpMap.put("extnCount", this.extnCount!=null?this.extnCount:0);
		grpMap.put("cxId", this.cxId!=null?this.cxId:0);
		// Put first so the key is always present; it stays an empty list when there are no
		// extensions and is replaced only when at least one exists.
		grpMap.put("fileextensions", new ArrayList<HashMap<String, Object>>());
		if(fileExtensions!=null && fileExtensions.size()> 0) {
			List<HashMap<String, Object>> extnProps = new ArrayList<HashMap<String, Object>>();
			for(FileExtensionBean fileExtn : this.fileExtensions) {
				HashMap<String, Object> extnProp = fileExtn.fetchMap();
				extnProps.add(extnProp);
			}
			grpMap.put("fileextensions", extnProps);
		}
		return grpMap;
	}

	/**
	 * Reads the nested list under "fileExtensions", or under "fileextensions" when that key is
	 * absent, and its entries must be HashMaps.
	 * fileExtensions always ends up as a new list, so earlier entries are dropped. The list is
	 * empty when the key is missing, null or empty.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		// id, extnCount and cxId must be Long values or the cast throws; a missing value becomes
		// 0L.
		this.id = map.get("id")!=null ? (Long)map.get("id") : 0;
		this.extn= map.get("extn")!= null ? (String)map.get("extn") :"";
		this.groupDescription = map.get("groupDescription")!=null ? (String)map.get("groupDescription") :"";
		this.extnCount = map.get("extnCount")!=null ? (Long)map.get("extnCount") :0;
		this.cxId = map.get("cxId")!=null ? (Long)map.get("cxId") :0;
		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        if(map.containsKey("fileExtensions")) {
        	mapList = (ArrayList) map.get("fileExtensions");
        } else if(map.containsKey("fileextensions")) {
        	mapList = (ArrayList) map.get("fileextensions");
        }
		this.fileExtensions =  new ArrayList<FileExtensionBean>() ;
        if(mapList!=null && mapList.size()> 0) {
        	for (HashMap<String, Object> extensionMap : mapList)
    		{
    			FileExtensionBean fileExtensionBean = new FileExtensionBean();
    			fileExtensionBean.fillDataFromMap(extensionMap);
    			fileExtensions.add(fileExtensionBean);
    		}
        }
	}
	
	public Long getCxId() {
		return cxId;
	}

	public void setCxId(Long cxId) {
		this.cxId = cxId;
	}

	public Long getExtnCount() {
		return extnCount;
	}

	public void setExtnCount(Long extnCount) {
		this.extnCount = extnCount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public String getExtn() {
		return extn;
	}
	public void setExtn(String extn) {
		this.extn = extn;
	}
	public List<FileExtensionBean> getFileExtensions() {
		return fileExtensions;
	}
	public void setFileExtensions(List<FileExtensionBean> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}
	
	public String getGroupDescription() {
		// Replaces a null description with "" and stores it, so later reads and fetchMap both see
		// "" instead of the "--" fallback.
		if(this.groupDescription == null) {
			groupDescription = "";
		}
		return groupDescription;
	}
	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}
	

}
