// Stand-in for the host server: one configuration (collection) as the REST layer hands it to a config handler.
package com.me.dc.configuration.api.v1.model;

import java.util.List;

public class ConfigCollection {
    /** Null for a new collection. */
    public Long collectionId;
    public String label;
    public Integer collectionType;
    /** "Computer" or "User". */
    public String configType;
    /** Platform id: 1 Windows, 2 Mac, 3 Linux. */
    public Integer platform;
    /** JSON text, e.g. {"cgList":[12,13]}. */
    public Object targetData;
    public Integer targetType;
    public Integer configCategory;
    /** [{configName, details: [{policyIDList, excludeUserGroups, CONFIG_ID}]}] */
    public List configDetails;
    public Long customerId;
    public Long userId;
    public String mimeVersion;
    public Boolean isUserDefTemplate = Boolean.FALSE;
}
