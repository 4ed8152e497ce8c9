/*
 * Holds a user settings summary, which Jackson writes wrapped under the type name
 * dcmuserpolicysummary and reads with unknown properties skipped. It carries the same device
 * descriptions, encryption flag, setting lists, extensions, size limit, whitelists and file shadow
 * settings as SystemSummaryBean, but no users, audit or alert lists. Unlike that class, its list
 * getters return the stored value, so a null list stays null and is serialized as null under
 * default Jackson settings.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The JSON form is an object with the single key dcmuserpolicysummary around the fields, and
 * reading needs the same wrapper.
 */
@JsonTypeName("dcmuserpolicysummary")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemUserSummaryBean {

    private Long id;
    private String blockedDevice;
    private String unblockedDevice;
    private String noChangeDevice;
    private String readOnlyDevice;
    /**
     * Primitive flag, so it defaults to false when never set.
     */
    private boolean allowEncrypted;
    private List<String> autorunSettings;
    private List<String> fileAccessSettings;
    private List<String> fileExtensions;
    private Long maxAllowedFileSize;
    private List<WhiteListNameBean> whitelists;
    private FileShadowSettingsBean fileShadowSettings;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBlockedDevice() {
        return blockedDevice;
    }

    public void setBlockedDevice(String blockedDevice) {
        this.blockedDevice = blockedDevice;
    }

    public String getUnblockedDevice() {
        return unblockedDevice;
    }

    public void setUnblockedDevice(String unblockedDevice) {
        this.unblockedDevice = unblockedDevice;
    }

    public String getNoChangeDevice() {
        return noChangeDevice;
    }

    public void setNoChangeDevice(String noChangeDevice) {
        this.noChangeDevice = noChangeDevice;
    }

    /**
     * There is no empty-list fallback here, so callers must handle null.
     */
    public List<String> getAutorunSettings() {
        return autorunSettings;
    }

    public void setAutorunSettings(List<String> autorunSettings) {
        this.autorunSettings = autorunSettings;
    }

    public List<String> getFileAccessSettings() {
        return fileAccessSettings;
    }

    public void setFileAccessSettings(List<String> fileAccessSettings) {
        this.fileAccessSettings = fileAccessSettings;
    }

    public List<String> getFileExtensions() {
        return fileExtensions;
    }

    public void setFileExtensions(List<String> fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    public Long getMaxAllowedFileSize() {
        return maxAllowedFileSize;
    }

    public void setMaxAllowedFileSize(Long maxAllowedFileSize) {
        this.maxAllowedFileSize = maxAllowedFileSize;
    }

    public String getReadOnlyDevice() {
        return readOnlyDevice;
    }

    public void setReadOnlyDevice(String readOnlyDevice) {
        this.readOnlyDevice = readOnlyDevice;
    }

    public List<WhiteListNameBean> getWhitelists() {
        return whitelists;
    }

    public void setWhitelists(List<WhiteListNameBean> whitelists) {
        this.whitelists = whitelists;
    }

    /**
     * Replaces whitelists with one WhiteListNameBean per map, each filled by its own
     * fillDataFromMap. A null argument keeps the current list.
     */
    public void fillWhiteListsFromMap(List<HashMap<String, Object>> maps){
        if(maps != null){
            whitelists = new ArrayList <>();
            for (HashMap<String, Object> map : maps)
            {
                WhiteListNameBean whiteListNameBean = new WhiteListNameBean();
                whiteListNameBean.fillDataFromMap(map);
                whitelists.add(whiteListNameBean);
            }
        }
    }

    public FileShadowSettingsBean getFileShadowSettings() {
        return fileShadowSettings;
    }

    public void setFileShadowSettings(FileShadowSettingsBean fileShadowSettings) {
        this.fileShadowSettings = fileShadowSettings;
    }

    /**
     * The get prefix on a boolean still lets Jackson expose it as allowEncrypted.
     */
    public boolean getAllowEncrypted() {
        return allowEncrypted;
    }

    public void setAllowEncrypted(boolean allowEncrypted) {
        this.allowEncrypted = allowEncrypted;
    }
}
