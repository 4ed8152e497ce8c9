/*
 * Holds a settings summary: how blocked, unblocked, unchanged and read-only devices are described,
 * whether encrypted devices are allowed, lists of setting names and file extensions, a file size
 * limit, the users and whitelists it covers, and its file shadow settings. Jackson writes it
 * wrapped under the type name dcmpolicysummary and skips unknown properties when reading. The five
 * string-list getters never return null, while users and whitelists are returned as stored.
 * Whitelists can also be rebuilt from HashMaps through fillWhiteListsFromMap.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.me.smp.common.api.v1.model.helpermodel.UserNameBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * WRAPPER_OBJECT with Id.NAME makes the JSON form an object with the single key dcmpolicysummary,
 * whose value holds the fields; reading expects the same wrapper.
 */
@JsonTypeName("dcmpolicysummary")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemSummaryBean {

    private Long id;
    private String blockedDevice;
    private String unblockedDevice;
    private String noChangeDevice;
    private String readOnlyDevice;
    /**
     * Primitive, so an unset value reads as false rather than null.
     */
    private boolean allowEncrypted;
    private List<String> autorunSettings;
    private List<String> fileAccessSettings;
    private List<String> fileExtensions;
    private List<String> auditSettings;
    private List<String> alertSettings;
    private Long maxAllowedFileSize;
    private List<UserNameBean> users;
    private List<WhiteListNameBean> whitelists;
    private FileShadowSettingsBean fileShadowSettings;

    public List<UserNameBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserNameBean> users) {
        this.users = users;
    }

    /**
     * A null list is reported as a new empty list that is not stored, so items added to the
     * returned list are lost. Jackson, reading through this getter, writes [] instead of null.
     */
    public List<String> getFileExtensions() {
        if(fileExtensions == null){
            return new ArrayList<String>();
        }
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
     * Same null handling as getFileExtensions: a new empty list that is not stored.
     */
    public List<String> getAutorunSettings() {
        if(autorunSettings == null){
            return new ArrayList<String>();
        }
        return autorunSettings;
    }

    public void setAutorunSettings(List<String> autorunSettings) {
        this.autorunSettings = autorunSettings;
    }

    public List<String> getFileAccessSettings() {
        if(fileAccessSettings == null){
            return new ArrayList<String>();
        }
        return fileAccessSettings;
    }

    public void setFileAccessSettings(List<String> fileAccessSettings) {
        this.fileAccessSettings = fileAccessSettings;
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
     * Audit and alert settings follow the same rule as the other string lists: null comes back as
     * a new empty list.
     */
    public List<String> getAuditSettings() {
        if(auditSettings == null){
            return new ArrayList<String>();
        }
        return auditSettings;
    }

    public void setAuditSettings(List<String> auditSettings) {
        this.auditSettings = auditSettings;
    }

    public List<String> getAlertSettings() {
        if(alertSettings == null){
            return new ArrayList<String>();
        }
        return alertSettings;
    }

    public void setAlertSettings(List<String> alertSettings) {
        this.alertSettings = alertSettings;
    }

    /**
     * A null argument leaves whitelists unchanged; otherwise the list is replaced by one bean per
     * map, in the given order.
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
     * Named with get rather than is, and Jackson still exposes it as the allowEncrypted property.
     */
    public boolean getAllowEncrypted() {
        return allowEncrypted;
    }

    public void setAllowEncrypted(boolean allowEncrypted) {
        this.allowEncrypted = allowEncrypted;
    }
}
