/*
 * Builds the list serialized under the JSON name "dcmfavreports" from Properties rows, turning
 * each row's moduleId and viewId into a FavouriteReportBean; fillFavouriteReportBeans replaces any
 * previous list.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FavouriteReportWrapperBean {

	@JsonProperty("dcmfavreports")
	private List<FavouriteReportBean> favouriteReportBeans;	

	public void fillFavouriteReportBeans(List<Properties> favouriteReportBeans) 
	{
		this.favouriteReportBeans = new ArrayList<FavouriteReportBean>();
		for(Properties prop: favouriteReportBeans) 
		{
			// The (int) cast on an Object unboxes an Integer, so a Long value throws; a missing
			// key gives 0.
			FavouriteReportBean favouriteReportBean = new FavouriteReportBean(prop.get("moduleId") != null ? (int) prop.get("moduleId") : 0,
																					prop.get("viewId") != null ? (int) prop.get("viewId") : 0);
			this.favouriteReportBeans.add(favouriteReportBean);
		}
	}
	public List<FavouriteReportBean> getFavouriteReportBeans() {
		return favouriteReportBeans;
	}
	public void setFavouriteReportBeans(List<FavouriteReportBean> favouriteReportBeans) {
		this.favouriteReportBeans = favouriteReportBeans;
	}
	
}
