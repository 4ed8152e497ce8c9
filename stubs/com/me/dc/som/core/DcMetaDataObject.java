// Stand-in for the host server: what a metadata generation covers: customer, domains, metadata keys, module.
package com.me.dc.som.core;

import java.util.Set;

public class DcMetaDataObject {

    private final Long customerId;
    private final Set<String> domains;
    private final Boolean allDomains;
    private final Boolean versionUpdate;
    private final String[] metaDataKeys;
    private final String moduleName;

    public DcMetaDataObject(Long customerId, Set<String> domains, Boolean allDomains, Boolean versionUpdate, String[] metaDataKeys, String moduleName) {
        this.customerId = customerId;
        this.domains = domains;
        this.allDomains = allDomains;
        this.versionUpdate = versionUpdate;
        this.metaDataKeys = metaDataKeys;
        this.moduleName = moduleName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public Set<String> getDomains() {
        return domains;
    }

    public String[] getMetaDataKeys() {
        return metaDataKeys;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String toString() {
        return "DcMetaDataObject[customer=" + customerId + ", domains=" + domains + ", allDomains=" + allDomains
                + ", versionUpdate=" + versionUpdate + ", keys=" + String.join(",", metaDataKeys) + ", module=" + moduleName + "]";
    }
}
