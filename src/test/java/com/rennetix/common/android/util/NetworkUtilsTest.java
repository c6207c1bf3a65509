package com.rennetix.common.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rennetix.common.android.util.NetworkUtils.JSONRequest;
import com.rennetix.common.android.util.NetworkUtils.JSONResponse;
import com.rennetix.common.android.util.NetworkUtils.QueryParams;
import com.rennetix.common.android.util.NetworkUtils.TextRequest;
import com.rennetix.common.android.util.NetworkUtils.TextResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** JSON and text requests against a loopback server, their cookies and their error codes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private HttpServer server;
    private String base;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        NetworkUtils.getCookieStore().clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request as a JSON object; a "login" query sets a session cookie.
        server.createContext("/echo", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null && query.contains("login")) {
                ex.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/");
            }
            try {
                reply(ex, 200, new JSONObject()
                        .put("method", ex.getRequestMethod())
                        .put("query", query == null ? "" : query)
                        .put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))
                        .put("body", read(ex.getRequestBody())).toString());
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        // A JSON array holding the cookie header the client sent.
        server.createContext("/list", ex -> reply(ex, 200,
                new JSONArray().put(String.valueOf(ex.getRequestHeaders().getFirst("Cookie"))).toString()));
        server.createContext("/secret", ex -> reply(ex, 401, "no"));
        server.createContext("/none", ex -> {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONRequest json(String path, int method) {
        JSONRequest request = new JSONRequest();
        request.setContext(context);
        request.setUrl(base + path);
        request.setMethod(method);
        return request;
    }

    @Test
    public void jsonRequestsReturnTheBodyAndTheCookiesSet() throws Exception {
        JSONRequest login = json("/echo", NetworkUtils.METHOD_POST);
        QueryParams params = new QueryParams();
        params.add("login", "yes");
        params.addArray("tags", new String[] {"a", "b"});
        login.setParams(params);
        login.setJSON(new JSONObject().put("user", "Montréal, Año nuevo, 서울"));

        JSONResponse response = NetworkUtils.makeJSONRequest(login);

        JSONObject echo = response.getJSONObject();
        assertEquals("POST", echo.getString("method"));
        assertEquals("login=yes&tags[]=a&tags[]=b", echo.getString("query"));
        assertEquals("application/json; charset=UTF-8", echo.getString("type"));
        assertEquals("{\"user\":\"Montréal, Año nuevo, 서울\"}", echo.getString("body"));
        assertNull(response.getJSONArray());
        List<Cookie> cookies = response.getCookies();
        assertEquals(1, cookies.size());
        assertEquals("session", cookies.get(0).getName());
        assertEquals("abc123", cookies.get(0).getValue());
        assertEquals(cookies, NetworkUtils.getCookieStore().getCookies());

        // The shared store sends the cookie back; this response set none of its own.
        JSONRequest list = json("/list", NetworkUtils.METHOD_GET);
        list.setAsArray(true);
        JSONResponse listed = NetworkUtils.makeJSONRequest(list);
        assertEquals("session=abc123", listed.getJSONArray().getString(0));
        assertNull(listed.getJSONObject());
        assertTrue(listed.getCookies().isEmpty());
    }

    @Test
    public void textRequestsUseEachMethodAndSendTheBodyWithPost() throws Exception {
        // Only array parameters, the first of them empty: it adds nothing, not even a "&".
        QueryParams params = new QueryParams();
        params.addArray("a", new String[0]);
        params.addArray("b", new String[] {"x"});
        String[] names = {"GET", "POST", "DELETE"};
        int[] methods = {NetworkUtils.METHOD_GET, NetworkUtils.METHOD_POST, NetworkUtils.METHOD_DELETE};
        for (int i = 0; i < methods.length; i++) {
            TextRequest request = new TextRequest();
            request.setContext(context);
            request.setUrl(base + "/echo");
            request.setMethod(methods[i]);
            request.setMimeType("text/plain");
            request.setBody("hello");
            request.setParams(params);

            TextResponse response = NetworkUtils.makeTextRequest(request);

            assertEquals(NetworkUtils.ERROR_NONE, response.getError());
            JSONObject echo = new JSONObject(response.getText());
            assertEquals(names[i], echo.getString("method"));
            assertEquals("b[]=x", echo.getString("query"));
            assertEquals(methods[i] == NetworkUtils.METHOD_POST ? "hello" : "", echo.getString("body"));
        }

        // A reply with no body, as a DELETE may get, is an empty success.
        TextRequest delete = new TextRequest();
        delete.setContext(context);
        delete.setUrl(base + "/none");
        delete.setMethod(NetworkUtils.METHOD_DELETE);
        delete.setMimeType("text/plain");
        TextResponse none = NetworkUtils.makeTextRequest(delete);
        assertEquals(NetworkUtils.ERROR_NONE, none.getError());
        assertEquals("", none.getText());
    }

    @Test
    public void eachRequestClosesItsConnection() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TextRequest request = new TextRequest();
            request.setContext(context);
            request.setUrl("http://127.0.0.1:" + listener.getLocalPort() + "/");
            request.setMethod(NetworkUtils.METHOD_GET);
            request.setMimeType("text/plain");
            Thread client = new Thread(() -> NetworkUtils.makeTextRequest(request));
            client.start();
            try (Socket s = listener.accept()) {
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                String head = "";
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                client.join(5000);
                // The client has closed its end: no keep-alive connection is left open.
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void failuresGiveTheirErrorCodes() {
        JSONResponse unauthorized = NetworkUtils.makeJSONRequest(json("/secret", NetworkUtils.METHOD_GET));
        assertEquals(NetworkUtils.ERROR_UNAUTHORIZED, unauthorized.getError());
        assertNull(unauthorized.getJSONObject());

        // An object where the caller asked for an array.
        JSONRequest wrongShape = json("/echo", NetworkUtils.METHOD_GET);
        wrongShape.setAsArray(true);
        assertEquals(NetworkUtils.ERROR_BAD_RESPONSE, NetworkUtils.makeJSONRequest(wrongShape).getError());

        JSONRequest noMethod = json("/echo", NetworkUtils.METHOD_GET);
        noMethod.setMethod(-1);
        assertEquals(NetworkUtils.ERROR_BAD_REQUEST, NetworkUtils.makeJSONRequest(noMethod).getError());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        JSONResponse offline = NetworkUtils.makeJSONRequest(json("/echo", NetworkUtils.METHOD_GET));
        assertEquals(NetworkUtils.ERROR_NO_NETWORK, offline.getError());
        assertTrue(offline.isError());
    }
}
