/*
 * Callback contract for a step run after an addon operation, chosen by an integer operation id.
 */
package com.me.smp.dcm.core.addon;

public interface AddonsPostOperationTask {
    Integer ENABLE_DCP_AGENT = 1;

    void addonsOperation(Integer operationId);
}
