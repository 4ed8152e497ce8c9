// Stand-in for the host server: hands the web-client APIs (the module has no implementation of
// its own for any of them).
package com.me.devicemanagement.framework.webclient.factory;

import com.me.devicemanagement.framework.webclient.common.FormFileAPI;

public final class WebclientAPIFactoryProvider {

    private static final FormFileAPI FORM_FILE_API = new FormFileAPI();

    private WebclientAPIFactoryProvider() {
    }

    public static FormFileAPI getFormFileAPI() {
        return FORM_FILE_API;
    }
}
