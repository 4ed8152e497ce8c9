/*
 * Starts the host in-process once per JVM, with a fresh server home and a free port, and gives
 * tests ways to call it over HTTP. These are JSON REST calls under /dcapi/, multipart uploads, and
 * form posts to servlets as agents send them. Every call helper runs start() first, so any test
 * may call them without setup, and the first caller pays for the start. The port field doubles as
 * the started flag. recordAgentRequests taps the logger the host writes its agent requests to.
 */
package com.me.smp.dcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.start.HostStarter;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.apache.commons.io.FileUtils;

/** Starts the program once per test run (fresh server home, free port) and calls it over HTTP. */
public final class RunningHost {

    /**
     * Shared by all calls; the 10-second limit covers connecting only, while each request sets its
     * own 60-second limit.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Zero until start() has picked a port; start() returns at once when it is not zero, so the
     * host starts at most once.
     */
    private static int port;

    private RunningHost() {
    }

    /**
     * synchronized so that callers on several threads still start a single host.
     */
    public static synchronized void start() throws Exception {
        if (port != 0) {
            return;
        }
        File home = new File(System.getProperty("test.home", "target/test-home"));
        // Removes any home left by an earlier run, so each run starts empty.
        FileUtils.deleteQuietly(home);
        // Binding port 0 lets the system choose a free port; the socket is closed right away so
        // the host can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Both properties are set before HostStarter.start() is called.
        System.setProperty("server.home", home.getAbsolutePath());
        System.setProperty("http.port", String.valueOf(port));
        HostStarter.start();
    }

    public static HttpResponse<String> call(String method, String path, String json) throws Exception {
        start();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .timeout(Duration.ofSeconds(60)).header("Accept", "application/json");
        // Without a body no Content-Type is sent; with one, the body goes as JSON. Responses are
        // returned whatever their status, and callers check it.
        if (json == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            request.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The body of a response that must be 200. */
    public static String ok(HttpResponse<String> response) {
        // The body serves as the failure message, so a failed assertion shows the host's answer.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /** A REST call under /dcapi/. */
    public static HttpResponse<String> api(String method, String path, String json) throws Exception {
        return call(method, "/dcapi/" + path, json);
    }

    /** A multipart form POST under /dcapi/: one text field and one uploaded file, as a browser sends it. */
    public static HttpResponse<String> apiUpload(String path, String field, String value, String fileField, String fileName, String content) throws Exception {
        start();
        // nanoTime makes the boundary unlikely to occur inside the field value or the file text.
        String boundary = "----boundary" + System.nanoTime();
        // Parts are separated by CRLF lines as multipart/form-data requires, and the closing
        // boundary ends with "--"; the file part is sent as text/csv.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/dcapi/" + path))
                .timeout(Duration.ofSeconds(60)).header("Accept", "application/json")
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** A form post to one of the module's servlets, as an agent sends it. */
    public static HttpResponse<String> agentPost(String servlet, String query, String body) throws Exception {
        start();
        // The query is appended as given, without encoding, and the body is sent as text/plain.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + servlet + "?" + query))
                .timeout(Duration.ofSeconds(60)).header("Content-Type", "text/plain")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Adds the requests the host logs as sent to agents to the list, until closed. */
    public static AutoCloseable recordAgentRequests(List<String> requests) {
        // The logger is looked up by that class name, so records logged through it reach the
        // handler.
        Logger agents = Logger.getLogger("com.me.dc.server.factory.DCMMetaDataApi");
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Keeps the record's raw message. publish may run on host threads, so the list
                // must accept concurrent adds, as a CopyOnWriteArrayList does.
                requests.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        agents.addHandler(handler);
        // Closing removes the handler; use it in try-with-resources so that later activity is not
        // added to the list.
        return () -> agents.removeHandler(handler);
    }
}
