// Stand-in for the host server: base cell transformer of list views. It shows the cell's value
// and lets every column render, since the one user (the administrator) holds every role.
package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;

public class NewViewRolecheckerTransformer {

    /** The alias of the column being rendered. */
    protected String columnAlias;

    public void renderCell(TransformerContext tableContext) {
        columnAlias = tableContext.getPropertyName();
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return true;
    }
}
