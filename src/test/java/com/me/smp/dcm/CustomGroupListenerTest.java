/*
 * Raises custom group events through CustomGroupUtil and checks how a device policy deployed to
 * the group follows them. deployedGroup() inserts a group together with a whole deployment:
 * policy, collection, config data, filter and one target row with status 12. The tests then change
 * the group's members or delete the group, and wait on the collection's target rows. The last test
 * calls DCPCgServiceUtil directly, to see how many live device policies use a group.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.poll;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.smp.dcm.core.service.DCPCgServiceUtil;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22: the host raises custom group events; the module's registered listener queues them for DCMCGListenerDataProcessor. */
class CustomGroupListenerTest {

    /**
     * Parameters are the collection, then the resource. The query returns that resource's target
     * status, or no row when it is not a target.
     */
    private static final String TARGET = "SELECT STATUS FROM CollnToResources WHERE COLLECTION_ID = ? AND RESOURCE_ID = ?";

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
    }

    /**
     * Platform is stored as OS_PLATFORM: 1 matches the policies' PLATFORM_ID, and 2 is used for
     * the Mac computer.
     */
    private static long computer(String name, int platform) throws Exception {
        long id = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'CGLDOM', 1, 1)", name);
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, ?, 61)", id, name);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, ?)", id, platform);
        return id;
    }

    /** A computer group with a Windows device policy deployed to it, reaching the first member; {group, collection}. */
    private static long[] deployedGroup(String name, long member) throws Exception {
        // The group is a Resource of type 101 with a CustomGroup row, and its only member is the
        // computer passed in.
        long group = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 101, 1)", name);
        insert("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (?, 1, 1)", group);
        insert("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", group, member);
        long policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED) VALUES (?, 'Device', 1, 1, FALSE)", name + " policy");
        long collection = insert("INSERT INTO Collection (PLATFORM_ID) VALUES (1)");
        insert("INSERT INTO CollnToCustomerRel (COLLECTION_ID, CUSTOMER_ID) VALUES (?, 1)", collection);
        // The config data links the policy to the collection, and the filter links the collection
        // to the group.
        long configData = insert("INSERT INTO ConfigData (CONFIG_ID) VALUES (1010)");
        insert("INSERT INTO CfgDataToCollection (CONFIG_DATA_ID, COLLECTION_ID) VALUES (?, ?)", configData, collection);
        insert("INSERT INTO CFGDataToPolicy (CONFIG_DATA_ID, POLICY_ID) VALUES (?, ?)", configData, policy);
        long filter = insert("INSERT INTO Filter DEFAULT VALUES");
        insert("INSERT INTO FilterToCollection (FILTER_ID, COLLECTION_ID) VALUES (?, ?)", filter, collection);
        insert("INSERT INTO FilterToCustomGroupRel (FILTER_ID, GROUP_RESOURCE_ID) VALUES (?, ?)", filter, group);
        // Only the first member is a target at the start, with status 12.
        insert("INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID, STATUS) VALUES (?, ?, 12)", collection, member);
        return new long[] {group, collection};
    }

    @Test
    void membersAddedToOrRemovedFromAGroupFollowItsPolicy() throws Exception {
        long leaving = computer("CGL-PC1", 1);
        long joining = computer("CGL-PC2", 1);
        long mac = computer("CGL-MAC", 2);
        long[] deployed = deployedGroup("CGL Group", leaving);
        // One event both adds two computers and removes the first member, so both paths run in the
        // same handling.
        Properties change = new Properties();
        change.put("newResourceAdded", Boolean.TRUE);
        change.put("newlyAddedResources", new Long[] {joining, mac});
        change.put("resourcesRemoved", Boolean.TRUE);
        change.put("removedResources", new Long[] {leaving});
        CustomGroupUtil.customGroupModified(new CustomGroupEvent(deployed[0], 1L, change));

        // The poll query finds a row only when joining is a target and leaving is not.
        // TARGET.replace turns the status query into an existence check. Its parameters are
        // collection and joining, then collection and leaving.
        poll("SELECT 1 FROM CollnToResources WHERE COLLECTION_ID = ? AND RESOURCE_ID = ? AND NOT EXISTS (" + TARGET.replace("STATUS", "1") + ")",
                deployed[1], joining, deployed[1], leaving);
        // The new Windows member gets the same status, 12, as the member that was deployed from
        // the start.
        assertEquals(12, ((Number) value(TARGET, deployed[1], joining)).intValue());
        // A computer of another platform than the policy's is kept as a target that is not applicable.
        assertEquals(8, ((Number) value(TARGET, deployed[1], mac)).intValue());
    }

    @Test
    void aDeletedGroupLosesItsPolicyCollection() throws Exception {
        long[] deployed = deployedGroup("CGL Gone", computer("CGL-PC3", 1));
        // A delete event needs no properties.
        CustomGroupUtil.customGroupDeleted(new CustomGroupEvent(deployed[0], 1L, new Properties()));

        // The query returns a row only once the Collection row is gone; the checks after it then
        // show that its target and config links are gone too.
        poll("SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM Collection WHERE COLLECTION_ID = ?)", deployed[1]);
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM CollnToResources WHERE COLLECTION_ID = ?", deployed[1])).longValue());
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM CfgDataToCollection WHERE COLLECTION_ID = ?", deployed[1])).longValue());
    }

    @Test
    void groupUsageCountsTheDevicePoliciesInUse() throws Exception {
        long[] deployed = deployedGroup("CGL Used", computer("CGL-PC4", 1));
        // One live policy gives a count of 1, and the display key carries the count in
        // parentheses.
        CGUsageModuleDetails usage = new DCPCgServiceUtil().getCGUsageInModuleDetails(deployed[0]);
        assertEquals(1, usage.getCount());
        assertEquals("dc.es_addon.device_ctrl(1)", usage.getDisplayName());

        // The collection's policy is marked deleted, not removed, and is then no longer counted;
        // the display key loses its parentheses.
        insert("UPDATE Policy SET IS_DELETED = TRUE WHERE POLICY_ID IN (SELECT POLICY_ID FROM CFGDataToPolicy p JOIN CfgDataToCollection c"
                + " ON c.CONFIG_DATA_ID = p.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ?)", deployed[1]);
        usage = new DCPCgServiceUtil().getCGUsageInModuleDetails(deployed[0]);
        assertEquals(0, usage.getCount());
        assertEquals("dc.es_addon.device_ctrl", usage.getDisplayName());
    }
}
