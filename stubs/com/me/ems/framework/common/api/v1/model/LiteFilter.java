// Stand-in for the host server: a view filter with its choices.
package com.me.ems.framework.common.api.v1.model;

import java.util.ArrayList;
import java.util.List;

public class LiteFilter {

    private final String filterName;
    private final String paramName;
    private final String displayName;
    private final List<LiteFilterValue> values;

    /** A filter without choices. */
    public LiteFilter(String filterName) {
        this(filterName, filterName, filterName, new ArrayList<>());
    }

    public LiteFilter(String filterName, String paramName, String displayName, List<LiteFilterValue> values) {
        this.filterName = filterName;
        this.paramName = paramName;
        this.displayName = displayName;
        this.values = values;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getParamName() {
        return paramName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<LiteFilterValue> getValues() {
        return values;
    }
}
