// Stand-in for the host server: request helpers. Sign-in is not rebuilt: every request is the
// administrator's.
package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import javax.servlet.http.HttpServletRequest;

public class SYMClientUtil {

    private static final SYMClientUtil INSTANCE = new SYMClientUtil();

    public static SYMClientUtil getInstance() {
        return INSTANCE;
    }

    /** A reader of the request body in the request's character encoding (UTF-8 when none). */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) throws IOException {
        String encoding = request.getCharacterEncoding();
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        return new BufferedReader(new InputStreamReader(request.getInputStream(), charset));
    }

    public static Long getLoginId(HttpServletRequest request) {
        return HostSettings.adminLoginId();
    }
}
