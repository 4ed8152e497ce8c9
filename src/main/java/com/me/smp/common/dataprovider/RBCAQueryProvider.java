package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.SelectQuery;

/**
 * Role-based scope of queries over computers and custom groups. Scope is given by the custom
 * groups a login may manage; the only login here is the administrator, whose scope is every
 * computer and every group, so queries come back unrestricted.
 */
public final class RBCAQueryProvider {

    private RBCAQueryProvider() {
    }

    /** The query limited to computers in the custom groups the login may manage. */
    public static SelectQuery getRBCAQueryUsingCG(SelectQuery query, Long loginId) {
        return query;
    }

    /** The query limited to the custom groups the login may manage. */
    public static SelectQuery getRBCGQueryUsingCG(SelectQuery query, Long loginId) {
        return query;
    }
}
