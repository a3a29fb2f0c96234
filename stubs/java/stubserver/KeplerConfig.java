/*
 * Stands in for Kepler's config server (prd .../manager/prd/app/keplerStrategy, stg .../manager/stg/app/kepler)
 * and its plugin packages: the files of <data dir>/kepler under the same paths (400/channel.json,
 * 400/<channel>/config/*.json, json/300/*.json), each module entry (an object with "name" and "version")
 * completed with the "url" and real "md5" of its package; and the packages, /package/<name>_<version>.apk,
 * small zips made here.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class KeplerConfig implements HttpHandler {
    private static final String[] BASES = {"/manager/prd/app/keplerStrategy", "/manager/stg/app/kepler"};
    private final StubServer server;
    private final String base;

    private KeplerConfig(StubServer server, String base) {
        this.server = server;
        this.base = base;
    }

    static void register(StubServer server) {
        for (String base : BASES) server.register(base + "/", new KeplerConfig(server, base));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(base.length());
        File file = new File(server.dataDir(), "kepler" + path);
        if (path.startsWith("/package/") && path.endsWith(".apk")) {
            StubServer.send(ex, 200, "application/octet-stream", pack(path.substring(9, path.length() - 4)));
        } else if (!path.contains("..") && file.isFile()) {
            JsonElement json = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            complete(json);
            StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[stub] kepler " + path);
    }

    private void complete(JsonElement json) {
        if (!json.isJsonObject()) return;
        JsonObject o = json.getAsJsonObject();
        if (o.has("name") && o.has("version")) {
            String id = o.get("name").getAsString() + "_" + o.get("version").getAsString();
            o.addProperty("url", server.baseUrl() + base + "/package/" + id + ".apk");
            o.addProperty("md5", md5(pack(id)));
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) complete(e.getValue());
    }

    /** The package of module <name>_<version>: a zip holding module.txt, the same bytes on every call. */
    static byte[] pack(String id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("module.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
