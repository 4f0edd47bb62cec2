/*
 * Small working stand-in for the servers that the app talks to and that can't be had here: the
 * station-list server (Constant.API_URL), the radio stations (endless HTTP audio streams with ICY
 * metadata at /stream/N, and .m3u playlists naming them at /stream/N.m3u) and Last.fm's
 * album.getinfo with its album images. It serves them on this machine from stations.json and art/
 * (stubs/host-data); the list it serves names its own address. It records each request it gets.
 */
package com.belnolix.radioding.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every route from one handler on a loopback port that the system picks. Each request is
 * recorded before it is dispatched and marked closed when its exchange ends, so callers can look
 * requests up by path. Stations are addressed by their index in stations.json: stationList writes
 * that index into each stream URL, and station() parses it back. A stream loops until a write
 * fails or its thread is interrupted, which stop() does through shutdownNow.
 */
public class StationServer {

    /** Audio bytes between two metadata blocks, as the icy-metaint header tells. */
    static final int META_INT = 8192;
    /** How long each title of a station plays before the next one. */
    static final long TITLE_MILLIS = 30000;

    /** A request as the server saw it; closed turns true when the answer ends or its listener leaves. */
    public static class Request {
        public final String path;
        public final String userAgent;
        public volatile boolean closed;

        Request(String path, String userAgent) {
            this.path = path;
            this.userAgent = userAgent;
        }
    }

    static class Station {
        String name;
        String image;
        String genre;
        List<String> titles;
    }

    static class Data {
        List<Station> stations;
        Map<String, String> albums;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StationServer() throws IOException {
        data = new Gson().fromJson(new InputStreamReader(resource("stations.json"), StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    /** The requests whose path is the given one, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new CopyOnWriteArrayList<Request>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(path, exchange.getRequestHeaders().getFirst("User-Agent"));
        requests.add(request);
        try {
            exchange.getRequestBody().readAllBytes();
            if (path.equals("/english.xml")) {
                send(exchange, 200, "text/xml", stationList().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/stream/\\d+\\.m3u")) {
                String stream = url(path.substring(0, path.length() - 4));
                String playlist = "#EXTM3U\r\n#EXTINF:-1," + station(path).name + "\r\n" + stream + "\r\n";
                send(exchange, 200, "audio/x-mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/stream/\\d+")) {
                stream(exchange, station(path), "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")));
            } else if (path.equals("/2.0/")) {
                albumInfo(exchange);
            } else if (path.startsWith("/art/") && resource(path.substring(1)) != null) {
                send(exchange, 200, "image/png", resource(path.substring(1)).readAllBytes());
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away, or the server stops.
        } finally {
            request.closed = true;
            exchange.close();
        }
    }

    private String stationList() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stations>\n");
        for (int i = 0; i < data.stations.size(); i++) {
            Station station = data.stations.get(i);
            xml.append("  <station>\n")
                    .append("    <station_name>").append(station.name).append("</station_name>\n")
                    .append("    <image_url>").append(station.image).append("</image_url>\n")
                    .append("    <streaming_url>").append(url("/stream/" + i))
                    .append("</streaming_url>\n  </station>\n");
        }
        return xml.append("</stations>\n").toString();
    }

    private Station station(String path) {
        return data.stations.get(Integer.parseInt(path.replaceAll("/stream/(\\d+).*", "$1")));
    }

    /** Silence without end; with metadata asked for, a block after every META_INT bytes. */
    private void stream(HttpExchange exchange, Station station, boolean metadata) throws IOException, InterruptedException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.name);
        exchange.getResponseHeaders().set("icy-genre", station.genre);
        exchange.getResponseHeaders().set("icy-br", "128");
        if (metadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long start = System.currentTimeMillis();
        String sent = null;
        while (true) {
            // The body is all zero bytes, whereas a real ICY station sends encoded audio between
            // its metadata blocks.
            out.write(new byte[META_INT]);
            if (metadata) {
                long played = (System.currentTimeMillis() - start) / TITLE_MILLIS;
                String title = station.titles.isEmpty() ? sent : station.titles.get((int) (played % station.titles.size()));
                out.write(title == null || title.equals(sent) ? new byte[1] : metadataBlock(title));
                sent = title;
            }
            out.flush();
            Thread.sleep(250);
        }
    }

    /** A length byte counting 16-byte units, then StreamTitle='...'; padded with NULs. */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** album.getinfo: the album's image list, whose third entry is the large image; else an error. */
    private void albumInfo(HttpExchange exchange) throws IOException {
        // Any /2.0/ request is treated as album.getinfo and answered in JSON. The method, api_key
        // and format parameters are ignored, whereas Last.fm requires an api_key and answers in
        // XML unless format=json is given.
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }
        String image = data.albums.get(query.get("artist") + "|" + query.get("album"));
        JsonObject answer = new JsonObject();
        if (image == null) {
            answer.addProperty("error", 6);
            answer.addProperty("message", "Album not found");
            send(exchange, 404, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray images = new JsonArray();
        for (String size : new String[]{"small", "medium", "large", "extralarge"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("#text", url("/" + (size.equals("large") ? image : image.replace(".png", "_" + size + ".png"))));
            entry.addProperty("size", size);
            images.add(entry);
        }
        JsonObject album = new JsonObject();
        album.addProperty("name", query.get("album"));
        album.addProperty("artist", query.get("artist"));
        album.add("image", images);
        answer.add("album", album);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static InputStream resource(String name) {
        return StationServer.class.getClassLoader().getResourceAsStream(name);
    }
}
