// Stand-in for the host server: told when computers of a free add-on change.
package com.me.dc.server.addons.listener;

public interface FreeAddOnsComputerListener {

    void computersModified(Long[] resourceIds);
}
