// Stand-in for the host server: the API the device-control module offers the host and other modules.
package com.me.dc.server.factory.smp;

import java.util.ArrayList;

public interface DCMAPIFactory {

    void generateDCMMetaData(Long collectionId, Long customerID, int osType);

    void updateVersionsAndGenerateXml(ArrayList<Long> collectionIds);

    void deleteUserGroupMapping(Long groupID, Long customerID);
}
