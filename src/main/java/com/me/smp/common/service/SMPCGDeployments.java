package com.me.smp.common.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;

/**
 * A module's report of how it uses a custom group (for example, how many of its policies are
 * deployed to it); null when the user may not see that module.
 */
public interface SMPCGDeployments {

    CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID);
}
