/*
 * Adds two helpers on top of `SyMUtil`, sharing its static logger and persistence access. One
 * reads a key from the product config file under the installation directory. The other looks up
 * the domain NetBIOS name of a resource by ID and type.
 */
package com.me.smp.dcm.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;

public class DCMSyMUtil extends SyMUtil {

	/**
	 * Re-reads `conf/DCM/dcm-product.conf` under the installation directory on every call, with no
	 * caching.
	 */
	public static String getDCMProductProperty(final String key) {
		String value = null;
		try {
			final String fname = getInstallationDir() + File.separator + "conf" + File.separator + "DCM" + File.separator + "dcm-product.conf";
			SyMUtil.logger.log(Level.FINE, "***********getDCMProductProperty***********fname: " + fname);
			final Properties props = FileAccessUtil.readProperties(fname);
			// A missing key yields an empty string; only an exception while reading the file makes
			// the method return null.
			value = props.getProperty(key, "");
            if (value == null) {
                value = "";
            }
		}
		catch (final Exception ex) {
			SyMUtil.logger.log(Level.WARNING, "Caught exception while getting device product property: " + key, ex);
		}
		return value;
	}

	/**
	 * Returns null when no Resource row matches both the ID and the type, and wraps any failure in
	 * a `SyMException` with code 1002.
	 */
	public static String getDomainNameForResourceID(final Long resourceID, final int resourceType) throws SyMException {
		String domainName = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			// The type filter means a matching ID with a different `RESOURCE_TYPE` is treated as
			// not found.
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(resourceType), QueryConstants.EQUAL));
			DataObject dataObj = SyMUtil.getPersistence().get("Resource", criteria);
			final Row resRow = dataObj.getFirstRow("Resource");
			SyMUtil.logger.log(Level.INFO, "Resource row for : " + resourceID + " is :" + resRow);
			if (resRow != null) {
				domainName = (String)resRow.get("DOMAIN_NETBIOS_NAME");
			}
		}
		catch (final Exception ex) {
			SyMUtil.logger.log(Level.SEVERE, "Caught exception while getting domain Name for resource ID : " + resourceID, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		SyMUtil.logger.log(Level.INFO, "Returning domain : " + domainName);
		return domainName;
	}
}
