package com.me.smp.dcm.core.dataprovider.dcm;

/**
 * Marker contract of the favourite report data provider; callers use the implementing class directly.
 */
public interface IFavouriteReportDataProvider {
}
