package com.cloud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the vendor's cloud: the push server (PushManager) and the update server
 * (Constants.updateFirmware), both under Constants.BaseUrl. One small HTTP server on 127.0.0.1 with
 * a free port; runs and tests start it and point Constants.BaseUrl at getBaseUrl().
 * Each API is one handle(...) line in addApis() and one method that answers it.
 */
public class CloudServer {
    private static final String ROOT = "/bluecam/";
    private static CloudServer cloudServer;

    private final HttpServer server;
    private final List<String> pushes = new CopyOnWriteArrayList<>();

    /** Starts the server once per process and returns it. */
    public static synchronized CloudServer start() throws IOException {
        if (cloudServer == null) {
            cloudServer = new CloudServer();
        }
        return cloudServer;
    }

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        addApis();
        server.start();
    }

    private void addApis() {
        handle("pushApi/sendPush.do", new Api() {
            @Override
            public Reply answer(HttpExchange exchange, String body) {
                return push(body);
            }
        });
        handle("updateApi/updateFirmware.do", new Api() {
            @Override
            public Reply answer(HttpExchange exchange, String body) {
                return firmware(exchange.getRequestURI().getRawQuery());
            }
        });
    }

    /** http://127.0.0.1:PORT/bluecam/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** Every push payload received so far, in order. */
    public List<String> getPushes() {
        return pushes;
    }

    /**
     * The push server: takes a JSON object naming the camera ("camid") and the alarm
     * ("alarmtype") and queues it for delivery.
     */
    private Reply push(String body) {
        try {
            JSONObject push = new JSONObject(body);
            if (!push.has("camid") || !push.has("alarmtype")) {
                return new Reply(400, "{\"code\":1,\"msg\":\"camid and alarmtype required\"}");
            }
            pushes.add(body);
            return new Reply(200, "{\"code\":0,\"count\":" + pushes.size() + "}");
        } catch (JSONException e) {
            return new Reply(400, "{\"code\":1,\"msg\":\"not JSON\"}");
        }
    }

    /**
     * The update server: for a camera's firmware ("sysver" in the query; the others of its family
     * share all numbers but the last) it answers {update: 1, version, url} when stubs/firmware.json
     * lists a newer one, else {update: 0, version: sysver}.
     */
    private Reply firmware(String query) {
        String sysver = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("sysver")) {
                try {
                    sysver = java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return new Reply(400, "{\"code\":1}");
                }
            }
        }
        if (sysver == null || sysver.lastIndexOf('.') < 0) {
            return new Reply(400, "{\"code\":1,\"msg\":\"sysver required\"}");
        }
        String family = sysver.substring(0, sysver.lastIndexOf('.'));
        try {
            org.json.JSONArray list = new JSONObject(firmwareList()).getJSONArray("firmware");
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                String version = f.getString("version");
                if (f.getString("family").equals(family) && com.p2p.sdk.P2PApi.compareVersions(version, sysver) > 0) {
                    return new Reply(200, new JSONObject().put("update", 1).put("version", version)
                            .put("url", getBaseUrl() + "firmware/" + version + ".bin").toString());
                }
            }
            return new Reply(200, new JSONObject().put("update", 0).put("version", sysver).toString());
        } catch (IOException | JSONException e) {
            return new Reply(500, "{\"code\":1}");
        }
    }

    /** stubs/firmware.json, or firmware.json on the class path. */
    private static String firmwareList() throws IOException {
        java.io.File file = new java.io.File("stubs/firmware.json");
        if (file.isFile()) {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        }
        try (InputStream in = CloudServer.class.getResourceAsStream("/firmware.json")) {
            if (in == null) {
                throw new IOException("no stubs/firmware.json");
            }
            return read(in);
        }
    }

    /** An answer of the server: HTTP status and JSON text. */
    public static class Reply {
        final int status;
        final String json;

        public Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /** One API of the server; body is the request body ("" for a GET). */
    public interface Api {
        Reply answer(HttpExchange exchange, String body) throws IOException;
    }

    private void handle(String api, final Api answer) {
        server.createContext(ROOT + api, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = answer.answer(exchange, read(exchange.getRequestBody()));
                } catch (RuntimeException e) {
                    reply = new Reply(500, "{\"code\":1}");
                }
                byte[] out = reply.json.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(reply.status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
