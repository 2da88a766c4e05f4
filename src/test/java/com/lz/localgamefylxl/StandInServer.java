/*
 * Starts one Python server process per JVM and hands out its base address. Later calls reuse the
 * cached url field, and a preset fylxl.server property skips the launch entirely. start blocks
 * until the process prints a line containing "listening", then keeps draining its output on a
 * background thread. post sends a bare POST to that server, while call and answer go through the
 * app's ApiClient singleton and wait on its callback with Idle.until, so every method first makes
 * sure start has run.
 */
package com.lz.localgamefylxl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;

import okhttp3.Request;
import unnamed.ApiClient;

/**
 * Starts the stand-in server of stubs/server once for the whole test run, on a free port of
 * 127.0.0.1, and points the app's hosts at it through the system property fylxl.server.
 */
public final class StandInServer {
    /**
     * Cached base address. It is null until start has launched the server or adopted the property,
     * and it is guarded by start's lock.
     */
    private static String url;

    private StandInServer() {
    }

    /**
     * Synchronized so that concurrent first calls launch only one process.
     */
    public static synchronized String start() throws Exception {
        if (url != null) return url;
        // An address already set in the property is used as is, and no process is launched.
        if (System.getProperty("fylxl.server") != null) return url = System.getProperty("fylxl.server");
        int port;
        // Binding port 0 gets a free port from the OS; the socket is closed at once so the script
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File script = new File(System.getProperty("basedir", "."), "stubs/server/server.py");
        final Process process = new ProcessBuilder("python3", script.getPath(), "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The hook kills the child when the JVM exits, so the server does not outlive the test
        // run.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Echoes startup output until the ready line. readLine returns null if the process ends or
        // closes its output first, and that case fails at the next check.
        while ((line = reader.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) throw new IllegalStateException("stand-in server did not start");
        // Keeps reading the merged output after startup so the child is never blocked by a full
        // pipe; a read error quietly ends the thread.
        new Thread(() -> {
            try {
                while (reader.readLine() != null) ;
            } catch (Exception ignored) {
            }
        }).start();
        url = "http://127.0.0.1:" + port;
        System.setProperty("fylxl.server", url);
        return url;
    }

    /** A test's own call to the stand-in, e.g. "/__test/pay?order=ID". */
    public static void post(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        if (connection.getResponseCode() != 200) throw new IllegalStateException(pathAndQuery + ": " + connection.getResponseCode());
    }

    /** A request through the app's own ApiClient (so through the setting), with its answer. */
    public static String call(String url, String... keyValues) throws Exception {
        start();
        HashMap<String, String> params = new HashMap<>();
        // The arguments are taken in pairs: ("a","1","b","2") becomes {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        Object answer = answer(url, params);
        // Anything but a String fails the test, with that value as the cause: either the
        // IOException from requestFailure or null after the timeout.
        if (!(answer instanceof String)) throw new AssertionError(url + ": no answer", (Throwable) answer);
        return (String) answer;
    }

    /** The answer of a request through ApiClient: its text, its IOException, or null after 10 s. */
    public static Object answer(String url, HashMap<String, String> params) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that this method can
        // read; if both callbacks fired, the later one would win.
        final Object[] answer = new Object[1];
        ApiClient.getInstance().sendRequest(org.robolectric.RuntimeEnvironment.getApplication(), url, params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                answer[0] = e;
            }
        });
        // Polls for up to 10000 ms until either callback has stored something. If neither has,
        // answer[0] is still null and is returned as the timeout result.
        Idle.until(() -> answer[0] != null, 10000);
        return answer[0];
    }
}
