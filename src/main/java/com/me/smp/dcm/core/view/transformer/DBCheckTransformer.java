/*
 * Hides the columns it is attached to when the active database name is "mssql", compared ignoring
 * case. On any other database, the parent's renderability check decides.
 */
package com.me.smp.dcm.core.view.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

public class DBCheckTransformer extends NewViewRolecheckerTransformer {
    
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext)
            throws Exception {
        if (DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) { //No I18N
            return false;
        } else {
            return super.checkIfColumnRendererable(tableContext);
        }
    }

}
