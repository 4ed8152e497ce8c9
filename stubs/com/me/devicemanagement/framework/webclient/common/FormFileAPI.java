// Stand-in for the host server: the files of a multipart form request (kept on the request, so
// asking twice gives the same saved file).
package com.me.devicemanagement.framework.webclient.common;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import java.io.File;
import javax.servlet.http.HttpServletRequest;

public class FormFileAPI {

    /** The file uploaded under the field name; an item without a file name when there is none. */
    public UploadedFileItem getUploadedFileItem(HttpServletRequest request, String fieldName) throws Exception {
        String attribute = FormFileAPI.class.getName() + "." + fieldName;
        UploadedFileItem item = (UploadedFileItem) request.getAttribute(attribute);
        if (item == null) {
            if (request instanceof SecurityRequestWrapper) {
                item = ((SecurityRequestWrapper) request).getMultipartParameter(fieldName);
            } else if (request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart/")) {
                item = UploadedFileItem.fromPart(request.getPart(fieldName));
            }
            if (item == null) {
                item = new UploadedFileItem(fieldName, null, null, 0, null);
            }
            request.setAttribute(attribute, item);
        }
        return item;
    }

    public File getUploadedFile(HttpServletRequest request, String fieldName) throws Exception {
        return getUploadedFileItem(request, fieldName).getUploadedFile();
    }
}
