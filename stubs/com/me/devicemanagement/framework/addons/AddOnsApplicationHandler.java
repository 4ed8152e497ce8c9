// Stand-in for the host server: what an add-on module does when the host switches it on or off
// (status 1 or 2 on, 0 off) and for the host's other add-on events.
package com.me.devicemanagement.framework.addons;

import java.util.Set;
import org.json.JSONObject;

public interface AddOnsApplicationHandler {

    boolean addOnStatusUpdated(int status, JSONObject details);

    boolean addOnPreHandlingForCustomer(int status, JSONObject details);

    boolean addOnPostHandlingForCustomer(int status, JSONObject details);

    void addOnPreHandlingRevert(int status, JSONObject details);

    void addOnPostHandlingRevert(int status, JSONObject details);

    boolean dependentAddOnPreHandling(int agentStatus, JSONObject details);

    boolean dependentAddOnPostHandling(int agentStatus, JSONObject details);

    void addOrModifyAddonsForBulkResources(JSONObject details);

    boolean isResourceApplicableForAddon(Long resourceId);

    boolean isGroupApplicableForAddon(Long groupId);

    void addAddonForResource(Long resourceId);

    void removeAddonForResource(Long resourceId);

    int getLicensedResourceCountForAddon();

    void addOnResourceLimitExceedHandling();

    String getAddonApplicationName();

    String[] getListOfApplicationRolesToBeHandled();

    void generateAddonMetaFile();

    void rolesUpdated();

    Set<Long> getViewIdListToBeHandled();
}
