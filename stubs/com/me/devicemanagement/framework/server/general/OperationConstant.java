// Stand-in for the host server: base of the operation-type constants; the host defines none that
// the module uses, the module adds its own in a subclass.
package com.me.devicemanagement.framework.server.general;

public class OperationConstant {
}
