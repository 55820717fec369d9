/*
 * Runs HttpHandler requests against a local HttpServer and checks the reply file each one writes.
 * The /echo handler answers with the request method, a space and the request body, so the file
 * shows which method was used and what was posted. Each test gets a fresh temporary folder, so a
 * missing file means no reply was written.
 */
package org.talnenix.lib;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File request(String url, String postData) throws Exception {
        RequestDetails details = new RequestDetails();
        details.url = url;
        details.fileName = new File(tmp.getRoot(), "reply").getPath();
        details.postData = postData == null ? null : postData.getBytes();
        // Joining the thread createRequest returns waits until the reply file is fully written or
        // the failure is logged.
        new HttpHandler().createRequest(details).join();
        return new File(details.fileName);
    }

    @Test
    public void getAndPostWriteReplyBody() throws Exception {
        // No body on a GET gives just "GET ".
        assertEquals("GET ", Files.readString(request(base + "/echo", null).toPath()));
        assertEquals("POST score=42", Files.readString(request(base + "/echo", "score=42").toPath()));
    }

    @Test
    public void failingRequestsAreLoggedAndLeaveNoReply() throws Exception {
        // Binding and closing a socket yields a port with nothing listening, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // With no /missing context the server answers 404, and getInputStream throws before the
        // file is opened.
        assertFalse(request(base + "/missing", null).exists());
        assertFalse(request("http://127.0.0.1:" + closed.getLocalPort(), null).exists());
        // One log entry per failed request.
        assertEquals(2, ShadowLog.getLogsForTag("HTTP").size());
    }
}
