// Stand-in for the host server: a listener told about custom group changes.
package com.me.devicemanagement.framework.server.customgroup;

public interface CustomGroupListener {

    void customGroupAdded(CustomGroupEvent event);

    void customGroupModified(CustomGroupEvent event);

    void customGroupDeleted(CustomGroupEvent event);
}
