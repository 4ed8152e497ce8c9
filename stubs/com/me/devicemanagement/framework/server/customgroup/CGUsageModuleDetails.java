// Stand-in for the host server: how one module uses a custom group, as the group usage page shows it.
package com.me.devicemanagement.framework.server.customgroup;

public class CGUsageModuleDetails {

    private Integer count;
    private String displayName;
    private String viewName;
    private String uniqueName;
    private Boolean isSignleView = Boolean.FALSE;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public Boolean getIsSignleView() {
        return isSignleView;
    }

    public void setIsSignleView(Boolean isSignleView) {
        this.isSignleView = isSignleView;
    }
}
