/*
 * Robolectric tests around ApiClient. The first registers and then auto-logs in through
 * StandInServer, expecting status 0 both times and the same userid, so StandInServer must keep the
 * registered user between calls. The second runs a local JDK HttpServer that records the
 * User-Agent and answers 503. It checks that StandInServer.answer hands back an IOException, that
 * the header carries a 32-hex-digit signature and a numeric UX part, and that no pooled connection
 * stays busy.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.ConnectionPool;
import unnamed.ApiClient;


@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Parses the JSON text from StandInServer.call into a UserAccountBean with Gson.
     */
    private static UserAccountBean call(String url) throws Exception {
        return new Gson().fromJson(StandInServer.call(url), UserAccountBean.class);
    }

    @Test
    public void registersAtTheStandInAndLogsTheSameUserInAgain() throws Exception {
        UserAccountBean registered = call("https://app.example//webservice/base/UserReg.ashx");
        assertEquals(0, registered.getStatus());
        assertNotNull(registered.getUserid());
        UserAccountBean loggedIn = call("https://app.example//webservice/base/AutoLogin.ashx");
        assertEquals(0, loggedIn.getStatus());
        assertEquals(registered.getUserid(), loggedIn.getUserid());
    }

    @Test
    public void sendsTheSignedUserAgentAndReportsAnErrorStatusAsAFailure() throws Exception {
        String[] userAgent = new String[1];
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler stores the header in a one-element array, because a lambda cannot assign a
        // local variable.
        server.createContext("/", exchange -> {
            userAgent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Object answer = StandInServer.answer("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/webservice/base/AutoLogin.ashx", null);
            // The failure comes back as the return value instead of being thrown, so the test
            // checks its type.
            assertTrue(answer instanceof IOException);
            // Passing the header as the message shows the actual value when the pattern does not
            // match.
            assertTrue(userAgent[0], userAgent[0].matches(".*LZ\\([0-9a-f]{32}\\)LZ UX\\([0-9]+\\)UX"));
            ConnectionPool pool = ApiClient.getInstance().httpClient.connectionPool();
            // Equal idle and total counts mean no connection is still held by an open response, so
            // the error response must have been closed.
            assertTrue(Idle.until(() -> pool.idleConnectionCount() == pool.connectionCount(), 2000));
        } finally {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
