// Stand-in for the host server: the API version a configuration request names in its media type
// (e.g. "application/vnd.config.v2+json" or "...; version=2"), "1" when it names none.
package com.me.dc.configuration.api.v1.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MediaType;

public class ConfigCollectionUtilCore {

    private static final Pattern VERSION = Pattern.compile("[.+-]v(\\d+(\\.\\d+)?)\\b");
    private static final ConfigCollectionUtilCore INSTANCE = new ConfigCollectionUtilCore();

    public static ConfigCollectionUtilCore getInstance() {
        return INSTANCE;
    }

    public String getMimeVersionFromContentType(ContainerRequestContext requestContext) {
        MediaType type = requestContext == null ? null : requestContext.getMediaType();
        if (type == null) {
            return "1";
        }
        if (type.getParameters().get("version") != null) {
            return type.getParameters().get("version");
        }
        Matcher matcher = VERSION.matcher(type.getSubtype());
        return matcher.find() ? matcher.group(1) : "1";
    }
}
