// Stand-in for the host server: one cell of a list view handed to a cell transformer: the column, its value,
// the other values of the row, and the attributes the renderer shows ("VALUE" starts as the cell value).
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

public class TransformerContext {

    private final ViewContext viewContext;
    private final String propertyName;
    private final String displayName;
    private final Object propertyValue;
    private final Map<String, Object> rowValues;
    private final HashMap<String, Object> renderedAttributes = new HashMap<>();

    public TransformerContext(ViewContext viewContext, String propertyName, String displayName, Object propertyValue, Map<String, Object> rowValues) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.displayName = displayName;
        this.propertyValue = propertyValue;
        this.rowValues = rowValues == null ? new HashMap<>() : rowValues;
        renderedAttributes.put("VALUE", propertyValue);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    /** The value of another column of the same row, by its alias. */
    public Object getAssociatedPropertyValue(String columnAlias) {
        return rowValues.get(columnAlias);
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }
}
