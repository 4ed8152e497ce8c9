package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * One file extension, by id and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileExtensionBean {

	private Long id;
	private String extn;

	/**
	 * Reads "id" and "extn"; a missing id gives 0 and a missing name "".
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			this.id = map.get("id") != null ? Long.valueOf(map.get("id").toString()) : 0L;
			this.extn = map.get("extn") != null ? map.get("extn").toString() : "";
		}
	}

	/**
	 * Writes "id" (0 when unset) and "extn" ("" when unset).
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id != null ? id : 0L);
		map.put("extn", extn != null ? extn : "");
		return map;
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
}
