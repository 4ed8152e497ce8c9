package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;

import java.util.List;

/**
 * Limits a query to computers that Security manages (rows of SecurityManagedResource) and joins
 * Computer when the query lacks it. Only joins are added, never WHERE criteria, so callers may set
 * their criteria before or after.
 */
public final class SecurityComputerQueryProvider {

    /** Tables whose RESOURCE_ID is a computer, in the order they are preferred as the join anchor. */
    private static final String[] COMPUTER_TABLES = {"ManagedComputer", "Computer", "CollnToResources", "ResourcePolicy", "ComputerResource", "Resource"};

    private SecurityComputerQueryProvider() {
    }

    public static SelectQuery getSecurityManagedComputerQuery(SelectQuery query) {
        return getSecurityManagedComputerQuery(query, null);
    }

    /**
     * As above, and when platforms are given, only computers whose Computer.OS_PLATFORM is one of
     * them.
     */
    public static SelectQuery getSecurityManagedComputerQuery(SelectQuery query, List<Integer> platforms) {
        Table anchor = null;
        Table computer = null;
        boolean managedJoined = false;
        for (Table table : query.getTableList()) {
            if ("SecurityManagedResource".equalsIgnoreCase(table.getTableName())) {
                managedJoined = true;
            }
            if ("Computer".equalsIgnoreCase(table.getTableName()) && computer == null) {
                computer = table;
            }
        }
        for (String name : COMPUTER_TABLES) {
            for (Table table : query.getTableList()) {
                if (anchor == null && (name.equalsIgnoreCase(table.getTableAlias()) || name.equalsIgnoreCase(table.getTableName()))) {
                    anchor = table;
                }
            }
        }
        if (anchor == null) {
            return query;
        }
        if (!managedJoined) {
            query.addJoin(new Join(anchor.getTableName(), "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                    anchor.getTableAlias(), "SecurityManagedResource", Join.INNER_JOIN));
        }
        boolean platformsGiven = platforms != null && !platforms.isEmpty();
        if (computer == null) {
            // Callers read Computer.OS_PLATFORM from the returned query, so Computer is joined when absent.
            Criteria join = new Criteria(Column.getColumn(anchor.getTableAlias(), "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
            if (platformsGiven) {
                join = join.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platforms.toArray(), QueryConstants.IN));
            }
            query.addJoin(new Join(anchor.getTableName(), anchor.getTableAlias(), "Computer", "Computer", join, Join.INNER_JOIN));
        } else if (platformsGiven) {
            Criteria join = new Criteria(Column.getColumn(anchor.getTableAlias(), "RESOURCE_ID"), Column.getColumn("PlatformComputer", "RESOURCE_ID"), QueryConstants.EQUAL);
            join = join.and(new Criteria(Column.getColumn("PlatformComputer", "OS_PLATFORM"), platforms.toArray(), QueryConstants.IN));
            query.addJoin(new Join(anchor.getTableName(), anchor.getTableAlias(), "Computer", "PlatformComputer", join, Join.INNER_JOIN));
        }
        return query;
    }
}
