// Stand-in for the host server: base of the list view actions whose query wraps a base query as a derived
// table ("meta query"). Criteria go on the inner base query, search and sort on the outer query, which the
// subclasses do themselves from setCriteria.
package com.adventnet.sym.webclient.common.metaqueryfw;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.util.List;

public class DCMetaQueryVRAction extends DCViewRetrieverAction {

    /** The view's query; the subclasses build their own. */
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        return viewCtx.getModel().getViewQuery();
    }

    /** No further criteria on the base query: the host's view filters are not rebuilt. */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    }

    /** Sorting is done by setColumnSort from the subclasses' setCriteria. */
    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
    }

    protected void setColumnSort(SelectQuery query, ViewContext viewCtx) throws Exception {
        super.setSortColumn(query, viewCtx);
    }

    /** The base query inside the meta query: the derived table named "baseQuery", else the first one. */
    protected SelectQuery getBaseQueryFromMetaQuery(SelectQuery metaQuery) {
        List derivedTables = metaQuery.getDerivedTables();
        if (derivedTables == null || derivedTables.isEmpty()) {
            return metaQuery;
        }
        DerivedTable chosen = (DerivedTable) derivedTables.get(0);
        for (Object table : derivedTables) {
            if ("baseQuery".equals(((DerivedTable) table).getTableName())) {
                chosen = (DerivedTable) table;
            }
        }
        return chosen.getSubQuery();
    }

    /** Computer scope of the signed-in user: the one administrator sees every computer, so no restriction. */
    protected SelectQuery getRBCAQuery(SelectQuery query, ViewContext viewCtx) {
        return query;
    }

    /** Join reordering for speed is not done here: null keeps the meta query as built. */
    protected SelectQuery rearrangeJoins(SelectQuery metaQuery, SelectQuery referenceQuery, ViewContext viewCtx) {
        return null;
    }
}
