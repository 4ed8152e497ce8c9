// Stand-in for the host server: supplies the values a report-criteria column can be filtered on.
package com.me.devicemanagement.framework.webclient.reportcriteria;

import java.util.List;
import java.util.Map;

public interface CriteriaColumnValue {

    List getColumnBrowseValues(Long columnID, Long viewID, Map filterMap, Long loginID) throws Exception;
}
