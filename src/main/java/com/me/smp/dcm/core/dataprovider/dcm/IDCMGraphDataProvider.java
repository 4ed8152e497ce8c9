package com.me.smp.dcm.core.dataprovider.dcm;

/**
 * Marker contract of the dashboard graph data provider; callers use the implementing class directly.
 */
public interface IDCMGraphDataProvider {
}
