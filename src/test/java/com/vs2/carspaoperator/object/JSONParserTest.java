/*
 * Checks how JSONParser resolves URLs through the carspa.api system property and when sendHttpGet
 * gives null. The first test depends on the setup that BackendTestBase provides to answer a
 * dev.example URL. The second test sets up its own local HTTP server.
 */
package com.vs2.carspaoperator.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.vs2.carspaoperator.BackendTestBase;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

/** The carspa.api setting and JSONParser's null answers. */
public class JSONParserTest extends BackendTestBase {

    @Test
    public void settingRedirectsUrlAsWrittenAndUnsetLeavesIt() throws Exception {
        // The host here is not contacted as written: with the property set, the call must reach
        // the configured base and still return appointment 101.
        JSONObject json = JSONParser.sendHttpGet("https://dev.example/api/Request/getRequestDetails?appointmentId=101");
        assertEquals(101, json.getJSONObject("Data").getInt("Id"));
        // With the property cleared, resolve must return the URL exactly as given.
        System.clearProperty("carspa.api");
        String url = "https://dev.example/api/User/signout?userId=12";
        assertEquals(url, JSONParser.resolve(url));
    }

    @Test
    public void failedCallOrNonJsonBodyGivesNull() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML body, so the only failure left is that the body is not JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", ex -> {
            byte[] body = "<html>down</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        html.start();
        String base = "http://127.0.0.1:" + html.getAddress().getPort();
        // Redirects the dev.example URL to the local server, so the call gets the HTML answer and
        // must return null instead of throwing.
        System.setProperty("carspa.api", base);
        assertNull(JSONParser.sendHttpGet("https://dev.example/api/User/signout"));
        // Once the server is stopped, the same call fails to connect, which must also give null.
        html.stop(0);
        assertNull(JSONParser.sendHttpGet("https://dev.example/api/User/signout"));
    }
}
