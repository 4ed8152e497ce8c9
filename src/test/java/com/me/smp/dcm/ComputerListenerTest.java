/*
 * Drives the host's SoMHandler with domain-added, computers-added, rename and agent-move events,
 * then checks the custom groups that come out of them. Each test first inserts its own computer
 * and domain rows through computer() and domain(), and builds its event with event(). Because the
 * events are queued, each test waits on the MEMBER query with poll or waitFor instead of reading
 * the groups once. Every test uses its own name prefix, so the tests can share the one running
 * host. Where a test expects that nothing happens, it raises a later event for a marker computer;
 * once the marker's domain group shows up, the earlier event is taken as handled.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.poll;
import static com.me.smp.dcm.TestDb.waitFor;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.admin.SoMHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J21: the host raises domain and computer events; the module's registered listener queues them for DCMSoMListenerDataProcessor. */
class ComputerListenerTest {

    /**
     * Parameters are the group name, then the member resource id. Only groups of customer 1 with
     * GROUP_TYPE 1 match; the query returns the member id, or no row when the computer is not in
     * that group.
     */
    private static final String MEMBER = "SELECT m.MEMBER_RESOURCE_ID FROM CustomGroupMemberRel m JOIN Resource g ON g.RESOURCE_ID = m.GROUP_RESOURCE_ID"
            + " JOIN CustomGroup c ON c.RESOURCE_ID = g.RESOURCE_ID WHERE g.NAME = ? AND g.CUSTOMER_ID = 1 AND c.GROUP_TYPE = 1 AND m.MEMBER_RESOURCE_ID = ?";

    /**
     * The host is started once for the whole class, because every test depends on the module's
     * listener being registered with it.
     */
    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
    }

    /**
     * A managed computer of customer 1: a Resource row of type 1, a ManagedComputer row with
     * status 61 and a Computer row on platform 1. It returns the generated resource id, which the
     * tests use as the subject of the event.
     */
    private static long computer(String name, String domain) throws Exception {
        long id = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, 1, 1)", name, domain);
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, ?, 61)", id, name);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", id);
        return id;
    }

    /**
     * The domain's name fills both NAME and DOMAIN_NETBIOS_NAME, and HAS_MANAGED_COMPUTERS is set;
     * unlike computer(), it returns nothing.
     */
    private static void domain(String name) throws Exception {
        long id = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, 5, 1)", name, name);
        insert("INSERT INTO ManagedDomain (RESOURCE_ID, HAS_MANAGED_COMPUTERS) VALUES (?, TRUE)", id);
    }

    /**
     * The arguments after the computer id are read as alternating key and value pairs. For
     * example, event(7, "DomainChanged", TRUE) gives resource 7 with {DomainChanged=true}. An odd
     * count runs past the array at i + 1, and a null value is refused by Properties.put.
     */
    private static SoMEvent event(long computer, Object... properties) {
        Properties props = new Properties();
        for (int i = 0; i < properties.length; i += 2) {
            props.put(properties[i], properties[i + 1]);
        }
        return new SoMEvent(computer, 1L, props);
    }

    @Test
    void anAddedDomainGetsThePolicyMetadata() throws Exception {
        domain("CLDDOM");
        // The domain is named only in the properties; the resource id is 0.
        SoMHandler.getInstance().domainsAdded(event(0, "DOMAIN_NETBIOS_NAME", "CLDDOM"));
        // The domain handling registers the customer's policy metadata for the new domain.
        Path versions = HostSettings.serverHome().toPath().resolve("client-data/1/domain-data/CLDDOM/metadata-versions.properties");
        // A file that does not exist yet reads as empty text, and reading repeats until the key
        // appears. The assert checks again so that a timeout reports the last text read.
        String text = waitFor(() -> Files.isRegularFile(versions) ? Files.readString(versions) : "", read -> read.contains("device-policy-meta-data="));
        assertTrue(text.contains("device-policy-meta-data="), text);
    }

    @Test
    void computersAddedTogetherJoinTheirDomainGroup() throws Exception {
        long first = computer("CLA-PC1", "CLADOM");
        long second = computer("CLA-PC2", "CLADOM");
        // The domain row is inserted after its computers and before the event, so it exists when
        // the event is handled.
        domain("CLADOM");
        // Both computers arrive in one call, which is the case this test covers.
        SoMHandler.getInstance().computersAdded(event(first), event(second));

        poll(MEMBER, "DCP_CLADOM_CG", first);
        poll(MEMBER, "DCP_CLADOM_CG", second);
        // The count of exactly 2 also shows that no extra or duplicate member rows were added.
        assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM CustomGroupMemberRel m JOIN Resource g ON g.RESOURCE_ID = m.GROUP_RESOURCE_ID WHERE g.NAME = ?",
                "DCP_CLADOM_CG")).longValue());
    }

    @Test
    void aComputerMovedToAnotherDomainChangesDomainGroup() throws Exception {
        long moved = computer("CLR-PC1", "CLRDOM");
        long stays = computer("CLR-PC2", "CLRDOM");
        domain("CLRDOM");
        domain("CLRNEW");
        SoMHandler.getInstance().computersAdded(event(moved));
        SoMHandler.getInstance().computersAdded(event(stays));
        // Both computers were added in separate events; the test waits for the second one so that
        // the start state is settled before the rename.
        poll(MEMBER, "DCP_CLRDOM_CG", stays);

        // A plain rename changes no group; a domain change moves the computer to the new domain's group.
        SoMHandler.getInstance().computerRenamed(event(moved, "DomainChanged", Boolean.FALSE));
        // The computer's domain is changed in its row before the DomainChanged=true event, so the
        // handling sees CLRNEW. The insert helper is used here for an UPDATE.
        insert("UPDATE Resource SET DOMAIN_NETBIOS_NAME = 'CLRNEW' WHERE RESOURCE_ID = ?", moved);
        SoMHandler.getInstance().computerRenamed(event(moved, "DomainChanged", Boolean.TRUE));
        poll(MEMBER, "DCP_CLRNEW_CG", moved);
        // The moved computer leaves the old group, while the computer that stays keeps its place
        // there.
        assertNull(value(MEMBER, "DCP_CLRDOM_CG", moved));
        assertEquals(stays, ((Number) value(MEMBER, "DCP_CLRDOM_CG", stays)).longValue());
    }

    @Test
    void anAgentMovedToAnotherOfficeChangesOfficeGroup() throws Exception {
        insert("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME) VALUES ('CLM Spare')"); // ids up to 1 stand for the local office
        long local = insert("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME) VALUES ('CLM Local')");
        long office = insert("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME) VALUES ('CLM Branch')");
        long computer = computer("CLM-PC1", "CLMDOM");
        // Setting dcp_ro_disabled to false turns remote offices on; the finally block removes the
        // row again.
        insert("MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('dcp_ro_disabled', 'false')");
        try {
            SoMHandler.getInstance().computerAgentMoved(event(computer, "OLD_BRANCH_OFFICE_ID", local, "BRANCH_OFFICE_ID", office));
            // The office group name is built from the office name, with spaces turned into
            // underscores: "CLM Branch" gives DCP_ro_CLM_Branch_CG.
            poll(MEMBER, "DCP_ro_CLM_Branch_CG", computer);
            SoMHandler.getInstance().computerAgentMoved(event(computer, "OLD_BRANCH_OFFICE_ID", office, "BRANCH_OFFICE_ID", local));
            poll(MEMBER, "DCP_ro_CLM_Local_CG", computer);
            // Its last member gone, the old office group is deleted.
            assertNull(waitFor(() -> value("SELECT RESOURCE_ID FROM Resource WHERE NAME = 'DCP_ro_CLM_Branch_CG'"), Objects::isNull));
            // A move between two ids of the local office leaves the agent in the local office group.
            long stays = computer("CLM-PC3", "CLMDOM");
            // Old and new office id are both 1.
            SoMHandler.getInstance().computerAgentMoved(event(stays, "OLD_BRANCH_OFFICE_ID", 1L, "BRANCH_OFFICE_ID", 1L));
            // A marker computer in a separate domain: once it appears in DCP_CLSDOM_CG, the office
            // move raised before it is taken as handled.
            long marker = computer("CLM-PC4", "CLSDOM");
            domain("CLSDOM");
            SoMHandler.getInstance().computersAdded(event(marker));
            poll(MEMBER, "DCP_CLSDOM_CG", marker);
            // The local office group takes the fixed name DCP_ro_Local_Office_CG, not a name built
            // from an office row.
            assertEquals(stays, ((Number) value(MEMBER, "DCP_ro_Local_Office_CG", stays)).longValue());
        } finally {
            // This runs even when an assertion fails, so remote offices are switched off again for
            // the checks below and for the other tests.
            insert("DELETE FROM SyMParameter WHERE PARAM_NAME = 'dcp_ro_disabled'");
        }
        // Without remote offices switched on, office moves are not followed.
        SoMHandler.getInstance().computerAgentMoved(event(computer, "OLD_BRANCH_OFFICE_ID", local, "BRANCH_OFFICE_ID", office));
        // The sentinel follows the same marker pattern, so that the missing Branch group is
        // checked only after the move event has been handled.
        long sentinel = computer("CLM-PC2", "CLMDOM");
        domain("CLMDOM");
        SoMHandler.getInstance().computersAdded(event(sentinel));
        poll(MEMBER, "DCP_CLMDOM_CG", sentinel);
        assertNull(value("SELECT RESOURCE_ID FROM Resource WHERE NAME = 'DCP_ro_CLM_Branch_CG'"));
    }
}
