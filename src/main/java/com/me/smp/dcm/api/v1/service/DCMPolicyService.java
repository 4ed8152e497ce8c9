/*
 * Prepares a field map for a device control policy and passes it to the metadata API for
 * deployment, either as a new configuration or as changes to an existing collection. Both paths
 * set the mime version and a deploy action. They force non-immediate deployment when the config
 * type is "User".
 */
package com.me.smp.dcm.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.core.SingleConfigUtilCore;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;

import java.util.Hashtable;
import java.util.Map;

public class DCMPolicyService {

	/**
	 * The caller's map is changed in place, with mimeVersion and deployAction added, before it is
	 * persisted.
	 */
	public Hashtable deployConfiguration(int configId, Boolean isImmediate, Map configFieldsMap, Long customerID, DCUser dcUser, String mimeVersion) throws DCAPIException {
		boolean isValidApiProps = SingleConfigUtilCore.getInstance().checkValidApiProps(configFieldsMap, configId);
		if (!isValidApiProps) {
			// Incomplete input is rejected before the map is touched.
			throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "dc.config.errormsg.input_missing", new String[] {});
		}
		configFieldsMap.put("mimeVersion", mimeVersion);
		String configType = (String) configFieldsMap.get("configType");
		// A missing configType entry would make this call fail with a NullPointerException.
		if (configType.equalsIgnoreCase("User")) {
			isImmediate = false;
		}
		configFieldsMap.put("deployAction", SingleConfigUtilCore.getInstance().getDeployAction(isImmediate));		
		return DCMApiFactoryProvider.getDCMMetaDataApi().persistConfiguration(customerID, configFieldsMap, dcUser);
	}

	/**
	 * Loads the existing collection's fields and then replaces its configDetails with details
	 * built from the wrapper bean.
	 */
	public Hashtable deployModifiedConfiguration(Long customerID, DCUser dcUser, String mimeVersion, Long collectionId, Boolean isImmediate, PolicyCollectionWrapperBean policyCollectionWrapperBean) throws DCAPIException {
		
		Hashtable configFieldsTable = new Hashtable();
		configFieldsTable.put("mimeVersion",mimeVersion);
		// These two entries are the lookup parameters passed to getCollectionDetails, separate
		// from the returned map that is modified below.
		configFieldsTable.put("targetType",2);
		
		Map configFieldsMap = DCMApiFactoryProvider.getDCMMetaDataApi().getCollectionDetails(collectionId, configFieldsTable, dcUser);
		configFieldsMap.put("mimeVersion", mimeVersion);
		String configType = (String) configFieldsMap.get("configType");

		// configCategory is fixed to 1 on every modified deployment, whatever value was loaded.
		configFieldsMap.put("configCategory", 1);
		if (configType.equalsIgnoreCase("User")) {
			isImmediate = false;
		}
		
		configFieldsMap.put("deployAction", SingleConfigUtilCore.getInstance().getDeployAction(isImmediate));

		configFieldsMap.put("configDetails", new DCMBeanProcessService().setConfigDetails(policyCollectionWrapperBean));	
		return DCMApiFactoryProvider.getDCMMetaDataApi().persistModifiedSingleConfig(collectionId, customerID, configFieldsMap, dcUser);
		
	}

	}
