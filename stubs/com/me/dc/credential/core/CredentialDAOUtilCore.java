// Stand-in for the host server: credential look-ups on the Credential table.
package com.me.dc.credential.core;

import com.adventnet.sym.server.util.HostJdbc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CredentialDAOUtilCore {

    private static final Logger LOGGER = Logger.getLogger(CredentialDAOUtilCore.class.getName());

    /** True when a Credential row has this id and UUID. */
    public boolean isValidCredential(Long credentialId, String credentialUUID, Long customerId, Long userId) {
        try {
            Number count = (Number) HostJdbc.value("SELECT COUNT(*) FROM Credential WHERE CREDENTIAL_ID = ? AND CREDENTIAL_UUID = ?", credentialId, credentialUUID);
            return count != null && count.intValue() > 0;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot check credential " + credentialId, ex);
            return false;
        }
    }
}
