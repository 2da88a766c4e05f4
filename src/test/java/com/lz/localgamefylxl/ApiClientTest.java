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
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.ConnectionPool;
import okhttp3.Request;
import unnamed.ApiClient;


@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = "busy".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Object[] answer = new Object[1];
            ApiClient.getInstance().sendRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort()
                    + "/webservice/base/AutoLogin.ashx", null, "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String data) {
                    answer[0] = data;
                }

                @Override
                public void requestFailure(Request request, IOException e) {
                    answer[0] = e;
                }
            });
            assertTrue(Idle.until(() -> answer[0] != null, 10000));
            assertTrue(answer[0] instanceof IOException);
            assertTrue(userAgent[0], userAgent[0].matches(".*LZ\\([0-9a-f]{32}\\)LZ UX\\([0-9]+\\)UX"));
            ConnectionPool pool = ApiClient.getInstance().httpClient.connectionPool();
            assertTrue(Idle.until(() -> pool.idleConnectionCount() == pool.connectionCount(), 2000));
        } finally {
            server.stop(0);
        }
    }
}
