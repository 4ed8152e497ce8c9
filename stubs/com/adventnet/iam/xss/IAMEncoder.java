// Stand-in for the host server: encodes text for HTML and for URLs.
package com.adventnet.iam.xss;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class IAMEncoder {

    public static String encodeHTML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                case '/': out.append("&#x2F;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public static String encodeURL(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
