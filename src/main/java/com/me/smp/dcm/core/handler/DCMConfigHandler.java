/*
 * Adds device-control behaviour to the framework's collection handler. It builds collection
 * properties from the API model, adds any extra policy DataObjects after the base persist, and
 * after deployment writes a per-collection JSON file listing the policies and their excluded
 * users. Deleting a collection removes the policy mappings, the base collection and its data
 * folder, then rebuilds domain-level Windows and Mac metadata XML from meta data read before the
 * deletion. The Properties object is the state passed between steps: deploy reads the
 * "collectionId" and "collectionDO" set during persist, so persist must run first, as the combined
 * persist-and-deploy methods do.
 */
package com.me.smp.dcm.core.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtilCore;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCMConfigHandler extends ConfigHandlerCore
{
    private static final String SOURCE_CLASS   = "DCMConfigHandler";
    private static final Logger SM_LOGGER      = Logger.getLogger("DCMLogger");

    /**
     * Constructs Properties object for a single configuration
     * @param collnObject
     * @param action
     * @param loginId
     * @return
     */

    @Override
    public Properties constructSingleConfigProps(ConfigCollection collnObject, String action, Long loginId) throws DCAPIException
    {
        // Set before the base call so the base construction already sees this collection as a
        // user-defined template.
        collnObject.isUserDefTemplate = Boolean.TRUE;
        Properties collectionProps = super.constructSingleConfigProps(collnObject, action, loginId);
        // These keys go on top of the base properties, and their values differ in type (the String
        // "false" against Boolean TRUE and true), so any reader must test for the matching type.
        collectionProps.put("platFormID",collnObject.platform);
        collectionProps.put("generateTargetData","false");
        collectionProps.put("generateJSONFromDO", Boolean.TRUE);
        collectionProps.put("isDCMConfig",true);
        // A targetData that is not a String throws ClassCastException, which the catch below does
        // not handle.
        String targetString = (String)collnObject.targetData;
        try
        {
            // A null or empty target string leaves "selectedCGList" unset rather than setting an
            // empty list.
            if(targetString != null && !targetString.equals(""))
            {
                JSONObject targets = new JSONObject(targetString);
                // For {"cgList":[12,"34"]} the list becomes [12, 34]: each element goes through
                // toString, so numbers and numeric strings both parse. A missing "cgList" key
                // throws JSONException.
                JSONArray jsonArray = (JSONArray)targets.get("cgList");
                List<Long> cgList = new ArrayList<Long>();
                for(int index = 0;index < jsonArray.length();index ++)
                {
                    // An element such as 1.5 or "abc" throws NumberFormatException, which ends the
                    // whole build.
                    cgList.add(Long.parseLong(jsonArray.get(index).toString()));
                }
                collectionProps.put("selectedCGList", cgList);
            }
        }
        catch (JSONException | NumberFormatException e)
        {
            // The cause is only logged here; the caller gets a generic INTERNAL_ERROR with no
            // detail.
            SM_LOGGER.log(Level.SEVERE, "Unable to create the collection props for Device Control . Exception::", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Unable to create the collection props for Device Control. ");
        }
        return collectionProps;
    }
    
    /**
     * Persists collection DO and data in DB
     * @param collectionProps
     * @throws SyMException
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException
    {
        // The base persist runs first, and the properties it returns are the ones the policy
        // objects are added from.
        collectionProps = super.persistCollection(collectionProps);
        addOrUpdatePolicy(collectionProps);
        return collectionProps;
    }

    /**
     * Persists modified collection DO and data in DB
     * @param collectionProps
     * @throws SyMException
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException
    {
        // Unlike persistCollection, this adds no policy DataObjects, so "policyDOList" is ignored
        // on modification.
        collectionProps = super.persistModifiedCollection(collectionProps);
        return collectionProps;
    }
    
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException
    {
        // Order matters: deployCollection reads "collectionId" and "collectionDO", which are
        // expected to be present once persisting has finished.
        collectionProps = persistCollection(collectionProps);
        collectionProps = deployCollection(collectionProps);
        return collectionProps;
    }

    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException
    {
        // Same order as persistAndDeployCollection, but it skips the policy adds because it goes
        // through persistModifiedCollection.
        collectionProps = persistModifiedCollection(collectionProps);
        collectionProps = deployCollection(collectionProps);
        return collectionProps;
    }
    
    /**
     * Does nothing when policyDOList is absent. Each DataObject returned by add replaces the input
     * list, so callers see the persisted objects. A DataAccessException is rethrown as a
     * SyMException; adds made before the failure are not undone.
     */
    public void addOrUpdatePolicy(Properties collectionProps) throws SyMException
    {
       final String sourceMethod = "addOrUpdatePolicy";
       Long collectionId = (Long) collectionProps.get("collectionId");
       if( collectionProps.get("policyDOList") != null )
       {
            // The value is cast to ArrayList, so any other List type placed under this key throws
            // ClassCastException.
            List policyDOList = (ArrayList) collectionProps.get("policyDOList");
            List outPolicyDOList = new ArrayList();
            try
            {
                for (Object policyDO : policyDOList)
                {
                    outPolicyDOList.add(SyMUtil.getPersistence().add((DataObject)policyDO));
                }
                collectionProps.put("policyDOList", outPolicyDOList);
            } catch (DataAccessException dex)
            {
                SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod,
                        "Exception : ", dex);
                throw new SyMException(1002, dex.getMessage(), dex);
            }           
       }
    }

    @Override
    public Properties deployCollection(Properties props) throws SyMException
    {
        props = super.deployCollection(props);
        // Runs after the base deploy. Failures inside the JSON generation are logged there and do
        // not fail the deploy.
        generateDevicePolicyJSON(props);
        return props;
    }
    
    @Override
    public Properties deleteCollection(Long collectionId) throws SyMException
    {
    	// Customer, groups, OS type, domain map and meta data are all read before anything is
    	// deleted, so the regeneration at the end works from the state before deletion.
    	final String sourceMethod = "deleteCollection"; 
    	Properties props = null;
        int targetResourceType = -1;
        HashMap<String, Object> metaHashMap = null;
        try{
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        Long customerID = smpPolicyDataProvider.getCustomerIDFromCollection(collectionId);
        List<Long> resourceIds = smpPolicyDataProvider.getGroupIDAssociatedToCollection(collectionId);
        int osType = new DCMDataProvider().osPlatformCollectionContains(collectionId);
        SM_LOGGER.info(DCMConfigHandler.SOURCE_CLASS + " : " + sourceMethod + ":: " + "invoked");
        HashMap<String, List<Long>> domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(resourceIds);
            try
            {
                // If the resources do not resolve to one type, targetResourceType stays -1 and the
                // metadata regeneration below writes nothing.
                targetResourceType = new SMPResourceUtil().getTargetResourceType(resourceIds);
            } catch (DCAPIException e)
            {
                SM_LOGGER.log(Level.SEVERE, "Exception occurred while processing : {0} :: {1} Resources Does Not belong to a Type", new Object[]{sourceMethod, DCMConfigHandler.SOURCE_CLASS});
            }
        // metaHashMap is still null at this point, so the collection's meta data is always
        // fetched.
        if(metaHashMap == null){
            metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collectionId);
        }
        // Policy mappings are removed before the base delete and are not restored if that delete
        // fails.
        deletepolicyMappings(collectionId);
            try
            {
                // A failed base delete is logged but does not stop the folder cleanup or the
                // regeneration. In that case props stays null.
                props = super.deleteCollection(collectionId);
            } catch (Exception e)
            {
                SM_LOGGER.log(Level.SEVERE, "DCMConfigHandler : deleteCollection : Exception occurred while deleting collection in ConfigHandler", e);
                SecurityOneLineLogger.log("Device Control", "COLLECTION_DELETION_ISSUE_IN_CONFIG_HANDLER", "COLLECTION ID:{0}", new Object[]{collectionId}, Level.SEVERE);
            }
        List collnFolders = new ArrayList();
        // The removed folder is <client data dir>/collections/<collectionId> for the collection's
        // customer.
        collnFolders.add(DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "collections" + File.separator + collectionId);
        super.deleteCollectionMetaDataFolders(collnFolders);
        if(metaHashMap!=null){
            // Each meta value is read through toString and Integer.parseInt, so a missing key or a
            // non-numeric value throws. The outer catch handles it, and no metadata is generated.
            generateDCMMetaData(customerID, collectionId, osType, domainResourceMap, Integer.valueOf(Integer.parseInt(metaHashMap.get("targetType").toString())), Integer.valueOf(Integer.parseInt(metaHashMap.get("applyType").toString())), Integer.valueOf(Integer.parseInt(metaHashMap.get("platFormID").toString())), Integer.valueOf(Integer.parseInt(metaHashMap.get("configID").toString())), targetResourceType);
        }
       }
       catch(Exception e){
        // Every failure in the method ends here and is only logged. The caller gets whatever props
        // held at that point, which may be null.
        SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
       }
        return props;
    }

    public void deletepolicyMappings(Long collectionID)
    {
        new SMPPolicyDataProvider().deleteConfigIDToPolicyMapping(collectionID);
    }

    /**
     * The parameters here come in the order collectionId then customerID, the reverse of the other
     * overloads. An osType of -1 means the OS type is looked up from the collection.
     */
    public void generateDCMMetaData(Long collectionId, Long customerID, int osType) throws SyMException, DataAccessException
    {
        final String sourceMethod = "generateDCMMetaData";
        int targetResourceType = -1;
        HashMap<String, Object> metaHashMap = null;
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        List<Long> resourceIds = smpPolicyDataProvider.getGroupIDAssociatedToCollection(collectionId);
        HashMap<String, List<Long>> domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(resourceIds);
        try
        {
            SM_LOGGER.info(DCMConfigHandler.SOURCE_CLASS + " : " + sourceMethod + ":: " + "(collectionId,customerID) invoked");
            // A DCAPIException leaves targetResourceType at -1. Generation still proceeds and
            // passes that value on.
            targetResourceType = new SMPResourceUtil().getTargetResourceType(resourceIds);
        } catch (DCAPIException e)
        {
            SM_LOGGER.log(Level.SEVERE, "{0} : {1}:: Exception occurred while processing - Resources Does Not belong to a Type", new Object[]{DCMConfigHandler.SOURCE_CLASS, sourceMethod});
        }
        
        if(metaHashMap == null)
        {
            metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collectionId);
        }
        
        // A collection with no stored meta data produces nothing.
        if (metaHashMap != null)
        {
            if(osType == -1)
            {
               osType = new DCMDataProvider().osPlatformCollectionContains(collectionId); 
            }
            metaHashMap.put("osType", osType);
            // The OS type is added to the meta map so the shared generator receives it together
            // with the collection's other meta values.
            new SMPPolicyUtil().generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType,"Device");
        }
    }
    
    public void generateDCMMetaData(Long customerID,Long collectionID,int osType,HashMap<String,List<Long>> domainResourceMap,Integer targetType,Integer applyType,Integer platFormID,Integer configId,int targetResourceType) throws Exception
    {
        // Only computer targets (101) get DCM metadata
        switch(targetResourceType)
        {
            case 101 :
                    // A targetResourceType of -1, the value deleteCollection keeps when the type
                    // lookup fails, falls to default, and nothing is written.
                    generateDCMMetaData(customerID, collectionID, osType, domainResourceMap, targetType,applyType,platFormID, configId);
                    break;
                default :
                    break;
        }
    }
    
    /**
     * For each domain, both the Windows and the Mac XML are written whatever the OS type. osType
     * only decides which metadata keys are registered through addOrUpdateMetaData.
     */
    private void generateDCMMetaData(Long customerID, Long collectionID,int osType,HashMap<String,List<Long>> domainResourceMap,Integer targetType,Integer applyType,Integer platFormID,Integer configId) throws Exception
    {
        SM_LOGGER.info("DCMConfigHandler : generateDCMMetaData:: invoked (generation comp-dcm)");
        String winMetaDataFile = "";
        String winMetaDataFileKey = "";
        String macMetaDataFile = "";
        String macMetaDataFileKey = "";

        boolean isWindows = false; boolean isMac = false;
        // Only targetType 1 sets file names and keys. For any other type they keep their initial
        // values.
        switch(targetType){
            case 1:{
                winMetaDataFileKey = "DCMComputerMetaData";
                winMetaDataFile = SoMApiFactoryProvider.getDcMetaDataAPI().getMetaDataFileNameForKey(winMetaDataFileKey);
                
                macMetaDataFileKey = "DCMMacComputerMetaData";
                macMetaDataFile    = SoMApiFactoryProvider.getDcMetaDataAPI().getMetaDataFileNameForKey(macMetaDataFileKey);
                }break;
            default:
            	break;
        }
        // An osType below 1 is looked up again, but only for a positive collection id.
        if(osType < 1 && collectionID > 0) {
            osType = new DCMDataProvider().osPlatformCollectionContains(collectionID);
        }

        // osType: 1 = Windows, 2 = Mac, 4 = both
        if(osType == 1) {
            isWindows = true;
        } else if(osType == 2) {
            isMac = true;
        } else if(osType == 4) {
            isMac = true;
            isWindows = true;
        }
        
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        for (String nameSpace : domainResourceMap.keySet())
        {
            SelectQuery winQuery = DCMApiFactoryProvider.getDCMMetaDataApi().getCollectionMetaDataBaseQuery(customerID,nameSpace,targetType,applyType,platFormID,null);
            // Cloned so that each platform's lookup gets its own query object. The two lookups
            // differ only in their last argument (1 here, 2 for Mac).
            SelectQuery macQuery = (SelectQuery)winQuery.clone();
            
            String winConfigMetaDataXMLFile = DCMetaDataUtil.getInstance().getXMLFilePathForDomain(customerID, nameSpace,winMetaDataFile);
            DataObject winCollnMetaDO = smpPolicyDataProvider.getTargetBasedCollectionMetaDataDO(winQuery, configId,-1L,-1,1);
            DCMetaDataUtil.getInstance().generateXML(winCollnMetaDO, winConfigMetaDataXMLFile);
            if(isWindows) {
                SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMetaData(winMetaDataFileKey, customerID, nameSpace);
            }
            
            String macConfigMetaDataXMLFile = DCMetaDataUtil.getInstance().getXMLFilePathForDomain(customerID, nameSpace,macMetaDataFile);
            DataObject macCollnMetaDO = smpPolicyDataProvider.getTargetBasedCollectionMetaDataDO(macQuery, configId,-1L,-1,2);
            DCMetaDataUtil.getInstance().generateXML(macCollnMetaDO, macConfigMetaDataXMLFile);
            if(isMac) {
                SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMetaData(macMetaDataFileKey, customerID, nameSpace);
            }

            // One metadata object is generated per domain, and it always carries both keys,
            // whatever the flags are.
            DcMetaDataObject metaDataObject = new DcMetaDataObject(customerID, new HashSet<>(Arrays.asList(nameSpace)), Boolean.FALSE, Boolean.FALSE, new String[]{winMetaDataFileKey, macMetaDataFileKey}, "DEVICE_CONTROL_PLUS");
            SoMApiFactoryProvider.getDcMetaDataAPI().generateMetaData(metaDataObject);
        }
    }

    /**
     * Runs the base update first. It then regenerates the policy JSON for each collection id above
     * 0, and an error in one collection is logged without stopping the rest.
     */
    @Override
    public void updateVersionsAndGenerateXml(ArrayList<Long> collnIDList)
    {
        final String sourceMethod = "updateVersionsAndGenerateXml";
        Long customerID = null;           
        try
        {
            super.updateVersionsAndGenerateXml(collnIDList);
            String currentConfigName = "DEVICE_CONTROL";
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // The config id is resolved once, by the name "DEVICE_CONTROL", for every collection
            // in the list. The deploy path instead looks it up per collection id.
            Integer currentConfigID = smpPolicyDataProvider.getConfigID(currentConfigName);
            DCMDataProvider dcmDataProvider = new DCMDataProvider();
            for(Long collectionID : collnIDList)
            {
                if(collectionID > 0)
                {
                    try
                    {
                        DataObject policyDO = dcmDataProvider.getPolicyDeployData(collectionID,"Device");
                        customerID = smpPolicyDataProvider.getCustomerIDFromCollection(collectionID);
                        generatedevicePolicyJSON(policyDO,collectionID,customerID,currentConfigID);
                    }
                    catch (Exception ex)
                    {
                        SyMLogger.error(SM_LOGGER,SOURCE_CLASS, sourceMethod,
                                "Exception : ", ex);
                    }
                }
            }
        }
        catch (Exception dex)
        {
            SyMLogger.error(SM_LOGGER,SOURCE_CLASS, sourceMethod,
                    "Exception : ", dex);
        }
               
    }
    
    /**
     * Reads "collectionId" and "collectionDO" from the deploy properties. A null collectionDO
     * raises a NullPointerException, which the generic catch only logs.
     */
    private void generateDevicePolicyJSON(Properties props) throws SyMException
    {
        final String sourceMethod = "generateDevicePolicyJSON";
        Long collectionID = (Long) props.get("collectionId");
        // This lookup sits outside the try, so any exception it throws reaches deployCollection.
        Integer configId = CollectionUtilCore.getConfigIdForCollectionId(collectionID);
        DataObject collnDO = (DataObject) props.get("collectionDO");
        Long customerID = null;
        try
        {
            customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
            DataObject policyDO = new DCMDataProvider().getPolicyDeployData(collectionID,"Device");
            generatedevicePolicyJSON(policyDO,collectionID,customerID,configId);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(SM_LOGGER,SOURCE_CLASS, sourceMethod,
                    "Exception : ", e);
        }
        catch (Exception e)
        {
            SyMLogger.error(SM_LOGGER,SOURCE_CLASS, sourceMethod,
                    "Exception : ", e);
        }
    }
    
    /**
     * A null or empty policy DataObject writes nothing and leaves any earlier JSON file in place.
     */
    private void generatedevicePolicyJSON(DataObject policyDO,Long collectionID,Long customerID,Integer configId) throws Exception{
        if (policyDO != null && !policyDO.isEmpty())
        {
            // The JSON path is the collection's config XML path with every ".xml" replaced by
            // ".json".
            String policyFileNameComplete = DCMetaDataUtil.getInstance().getXMLFilePathForColln(customerID, collectionID,
                    SoMApiFactoryProvider.getDcMetaDataAPI().getConfigFileName(configId)).replace(".xml",".json");
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("id", collectionID);
            JSONArray policyArray = new JSONArray();
            // The output has the form
            // {"id":collectionId,"policy":[{"id","file","os_platform","exclude_user"}]}, where
            // exclude_user maps each domain name to a list of user names.
            Iterator policyIterator = policyDO.getRows("Policy");
            while (policyIterator.hasNext())
            {
                MultivaluedHashMap<String, String> userMap = new MultivaluedHashMap<>();
                Row policyRow = (Row) policyIterator.next();
                HashMap<String, Object> policyHashmap = new HashMap<>();
                policyHashmap.put("id", policyRow.get("POLICY_ID"));
                policyHashmap.put("file", policyRow.get("POLICY_META_FILE"));
                policyHashmap.put("os_platform", policyRow.get("PLATFORM_ID"));
                Row cfgDataRow = policyDO.getRow("CFGDataToPolicy", new Criteria(new Column("CFGDataToPolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), QueryConstants.EQUAL));
                // Excluded entries are groups: each USER_RESOURCE_ID is matched as a
                // GROUP_RESOURCE_ID so that it expands into its member resources.
                Iterator userGroupIterator = policyDO.getRows("PolicyToExcludedUser", new Criteria(new Column("PolicyToExcludedUser", "POLICY_CONFIG_DATA_ID"), cfgDataRow.get("POLICY_CONFIG_DATA_ID"), QueryConstants.EQUAL));
                while (userGroupIterator.hasNext()) {
                    Row usergrpIDRow = (Row) userGroupIterator.next();
                    Iterator userIterator = policyDO.getRows("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), usergrpIDRow.get("USER_RESOURCE_ID"), QueryConstants.EQUAL));
                    while (userIterator.hasNext()) {
                        Row userIDRow = (Row) userIterator.next();
                        Row userRow = policyDO.getRow("Resource", new Criteria(new Column("Resource", "RESOURCE_ID"), userIDRow.get("MEMBER_RESOURCE_ID"), QueryConstants.EQUAL));
                        String domain = userRow.get("DOMAIN_NETBIOS_NAME").toString();
                        String userName = userRow.get("NAME").toString();
                        // Removes duplicate names per domain: a user in two excluded groups of one
                        // policy, for example CORP\alice, is listed once under "CORP".
                        if (!(userMap.isEmpty()) && userMap.get(domain) != null) {
                            if (!(userMap.get(domain).contains(userName))) {
                                userMap.add(domain, userName);
                            }
                        } else {
                            userMap.add(domain, userName);
                        }
                    }
                }
                policyHashmap.put("exclude_user", userMap);
                policyArray.put(policyHashmap);
            }
            resultJSON.put("policy", policyArray);
            // The old file is deleted before the new content is written, so a failed write leaves
            // no file.
            ApiFactoryProvider.getFileAccessAPI().deleteFile(policyFileNameComplete);
            ApiFactoryProvider.getFileAccessAPI().writeFile(policyFileNameComplete, resultJSON.toString().getBytes());
        }
    }
}
