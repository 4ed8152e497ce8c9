// Stand-in for the host server: the request wrapper that hands the files of a multipart request.
package com.adventnet.iam.security;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = Logger.getLogger(SecurityRequestWrapper.class.getName());

    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /** The file uploaded under the field name, or null when there is none. */
    public UploadedFileItem getMultipartParameter(String fieldName) {
        try {
            String type = getContentType();
            if (type == null || !type.toLowerCase().startsWith("multipart/")) {
                return null;
            }
            return UploadedFileItem.fromPart(getPart(fieldName));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read uploaded file " + fieldName, ex);
            return null;
        }
    }
}
