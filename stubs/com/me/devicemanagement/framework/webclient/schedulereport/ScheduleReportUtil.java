// Stand-in for the host server: the report views filed under a report category (rows of
// HostReportCategoryView).
package com.me.devicemanagement.framework.webclient.schedulereport;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ScheduleReportUtil {

    private static final Logger LOGGER = Logger.getLogger(ScheduleReportUtil.class.getName());

    private ScheduleReportUtil() {
    }

    public static Set<Long> getViewIdsUnderCategory(int categoryId) {
        Set<Long> viewIds = new LinkedHashSet<>();
        try {
            for (Object[] row : HostDB.query("SELECT VIEW_ID FROM HostReportCategoryView WHERE CATEGORY_ID = ? ORDER BY VIEW_ID", categoryId)) {
                viewIds.add(((Number) row[0]).longValue());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the views of report category " + categoryId, e);
        }
        return viewIds;
    }
}
