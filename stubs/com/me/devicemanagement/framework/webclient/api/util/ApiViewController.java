// Stand-in for the host server: base of a list-view API controller. The host builds the view's
// query, then lets the controller tailor it (columns, sort) and add the request's filters; the
// base leaves the query as it is.
package com.me.devicemanagement.framework.webclient.api.util;

import com.adventnet.ds.query.SelectQuery;

public class ApiViewController {

    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
        return selectQuery;
    }

    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        return selectQuery;
    }
}
