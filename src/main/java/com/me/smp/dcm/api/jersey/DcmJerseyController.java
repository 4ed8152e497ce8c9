package com.me.smp.dcm.api.jersey;

import com.me.smp.dcm.api.v1.controller.ArchiveController;
import com.me.smp.dcm.api.v1.controller.ContentDiscoveryController;
import com.me.smp.dcm.api.v1.controller.DeviceControlController;
import com.me.smp.dcm.api.v1.controller.FileExtensionController;

import java.util.Arrays;
import java.util.List;

/**
 * The module's JAX-RS controller classes, handed to the host's JerseyControllerLoader (as a supplier) for
 * serving under the REST API.
 */
public class DcmJerseyController {

    private DcmJerseyController() {
    }

    public static List<Class<?>> getDcmJerseyControllers() {
        return Arrays.asList(
                DeviceControlController.class,
                ArchiveController.class,
                FileExtensionController.class,
                ContentDiscoveryController.class);
    }
}
