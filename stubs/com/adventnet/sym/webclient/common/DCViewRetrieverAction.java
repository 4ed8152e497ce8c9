// Stand-in for the host server: base of the list view actions. The host builds a view's query with
// getViewQuery: the view's base query, then setSortColumn (the request's sort: the base query's select column
// whose alias is _SB, ascending when _SO is "A"), then setCriteria (adds the search of SEARCH_COLUMN /
// SEARCH_VALUE; the actions add their default sort there when no sort was chosen).
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;

import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCViewRetrieverAction {

    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    /** The URL to render the view with: the one given. */
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return viewUrl;
    }

    /** The query of the view with this request's criteria and sort, as the host runs it. */
    public SelectQuery getViewQuery(ViewContext viewCtx) throws Exception {
        SelectQuery query = fetchAndCacheSelectQuery(viewCtx);
        setSortColumn(query, viewCtx);
        setCriteria(query, viewCtx);
        return query;
    }

    /** The view's base query, from the view's model. */
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        return viewCtx.getModel().getViewQuery();
    }

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String searchColumn = request.getParameter("SEARCH_COLUMN");
        String searchValue = request.getParameter("SEARCH_VALUE");
        if (searchColumn != null && !searchColumn.isEmpty() && searchValue != null && !searchValue.isEmpty()) {
            setSearchCriteria(selectQuery, viewCtx);
        }
    }

    /** ANDs "contains, any case" for each SEARCH_COLUMN alias (comma separated) with its SEARCH_VALUE. */
    protected void setSearchCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String[] columns = request.getParameter("SEARCH_COLUMN").split(",");
        String[] values = request.getParameter("SEARCH_VALUE").split(",");
        Criteria criteria = selectQuery.getCriteria();
        for (int i = 0; i < columns.length && i < values.length; i++) {
            Column column = selectColumn(selectQuery, columns[i].trim());
            if (column == null) {
                LOGGER.fine("No select column for search " + columns[i]);
                continue;
            }
            Criteria search = new Criteria(column, values[i].trim(), QueryConstants.CONTAINS, false);
            criteria = criteria == null ? search : criteria.and(search);
        }
        selectQuery.setCriteria(criteria);
    }

    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
        HttpServletRequest request = viewCtx.getRequest();
        String sortBy = request.getParameter("_SB");
        Column column = sortBy == null ? null : selectColumn(query, sortBy);
        if (column != null) {
            query.addSortColumn(new SortColumn(column, "A".equals(request.getParameter("_SO"))));
        }
    }

    private static Column selectColumn(SelectQuery query, String alias) {
        List<Column> columns = query.getSelectColumns();
        for (Column column : columns) {
            if (alias.equalsIgnoreCase(column.getColumnAlias())) {
                return column;
            }
        }
        return null;
    }
}
