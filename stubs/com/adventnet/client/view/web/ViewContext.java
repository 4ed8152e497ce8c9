// Stand-in for the host server: the context of one list view request: its name, the request, and its model
// (the view configuration rows and the view's base query as the host defines them).
package com.adventnet.client.view.web;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {

    private final String uniqueId;
    private final HttpServletRequest request;
    private final Model model;

    public ViewContext(String uniqueId, HttpServletRequest request, DataObject viewConfiguration, SelectQuery viewQuery) {
        this.uniqueId = uniqueId;
        this.request = request;
        this.model = new Model(viewConfiguration, viewQuery);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public Model getModel() {
        return model;
    }

    public static class Model {
        private final DataObject viewConfiguration;
        private final SelectQuery viewQuery;

        Model(DataObject viewConfiguration, SelectQuery viewQuery) {
            this.viewConfiguration = viewConfiguration;
            this.viewQuery = viewQuery;
        }

        public DataObject getViewConfiguration() {
            return viewConfiguration;
        }

        public SelectQuery getViewQuery() {
            return viewQuery;
        }
    }
}
