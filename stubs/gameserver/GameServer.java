/*
 * Stand-in for the game server. It answers the app's expansion-file request (POST /obb) with the
 * metadata of the OBB file it is given: its MD5, its size, its own URL for it and whether this
 * build may update. It serves that file (GET /main.obb), with range requests. Given no file, it
 * answers that the game needs none (an empty MD5).
 */
package gameserver;

import com.extra.utils.MD5Util;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {

    private final HttpServer server;
    private final File obb;
    private final boolean updatable;
    private final String md5;

    public GameServer(int port, File obb, boolean updatable) throws Exception {
        this.obb = obb;
        this.updatable = updatable;
        this.md5 = obb == null ? "" : MD5Util.getFileMD5String(obb);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/obb", this::answer);
        server.createContext("/main.obb", this::serve);
        server.start();
    }

    /** This server's address, the value of the app's server setting. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        JsonObject json = new JsonObject();
        json.addProperty("obbMd5", md5);
        json.addProperty("obbPath", obb == null ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/main.obb");
        json.addProperty("obbSize", obb == null ? 0 : obb.length());
        json.addProperty("updatable", updatable);
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        long size = obb.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        System.out.println("Game server: " + exchange.getRequestMethod() + " /main.obb" + (range == null ? "" : " " + range));
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (start >= size) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
            exchange.sendResponseHeaders(206, size - start);
        } else {
            exchange.sendResponseHeaders(200, size);
        }
        try (RandomAccessFile in = new RandomAccessFile(obb, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
