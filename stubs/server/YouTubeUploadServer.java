// Stand-in for the YouTube Data API upload and channels endpoints (Google's server, unreachable here): a small HTTP server on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Answers the resumable uploads of {@code videos.insert} and {@code captions.insert}
 * ({@code POST /upload/youtube/v3/<kind>?uploadType=resumable} with the JSON metadata, then
 * {@code PUT} of the media) and stores what it receives; the finished upload is answered with a new
 * id. It also answers {@code GET /youtube/v3/channels} (channels.list, mine=true) with the caller's
 * channels: none unless a test adds one ({@link #addChannel}). The app finds it through the system
 * property {@code dashcamtravel.youtube.rootUrl} ({@link #getRootUrl()}). Run alone: {@code java server.YouTubeUploadServer [port]}.
 */
public final class YouTubeUploadServer {

    /** One finished upload: "videos" or "captions", its metadata JSON, the media bytes, the id given. */
    public static final class Upload {
        public final String kind;
        public final String metadata;
        public final byte[] media;
        public final String id;

        Upload(String kind, String metadata, byte[] media, String id) {
            this.kind = kind;
            this.metadata = metadata;
            this.media = media;
            this.id = id;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new ConcurrentHashMap<>();
    private final List<String> channels = new CopyOnWriteArrayList<>();

    public YouTubeUploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload/youtube/v3/", this::handle);
        server.createContext("/youtube/v3/channels", this::channels);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        YouTubeUploadServer s = new YouTubeUploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Ddashcamtravel.youtube.rootUrl=" + s.getRootUrl());
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The finished uploads, oldest first. */
    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Adds a channel of the caller with this title and long-uploads status (e.g. "allowed"). */
    public void addChannel(String title, String longUploadsStatus) {
        channels.add("{\"kind\":\"youtube#channel\",\"id\":\"channel" + (channels.size() + 1) + "\",\"snippet\":{\"title\":\""
                + title.replace("\\", "\\\\").replace("\"", "\\\"") + "\"},\"status\":{\"longUploadsStatus\":\"" + longUploadsStatus + "\"}}");
    }

    public void stop() {
        server.stop(0);
    }

    private void channels(HttpExchange ex) throws IOException {
        byte[] answer = ("{\"kind\":\"youtube#channelListResponse\",\"items\":[" + String.join(",", channels) + "]}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
        byte[] body = (gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes();
        String path = ex.getRequestURI().getPath();
        String kind = path.substring(path.lastIndexOf('/') + 1);
        if ("POST".equals(ex.getRequestMethod())) {
            String session = kind + "-" + sessions.size();
            sessions.put(session, new String[]{kind, new String(body, StandardCharsets.UTF_8)});
            received.put(session, new ByteArrayOutputStream());
            ex.getResponseHeaders().add("Location", getRootUrl() + "upload/youtube/v3/session/" + session);
            ex.sendResponseHeaders(200, -1);
        } else {
            String[] meta = sessions.get(kind);
            ByteArrayOutputStream media = received.get(kind);
            if (meta == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            media.write(body);
            // "Content-Range: bytes a-b/total": done when the last byte has arrived.
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            long total = range == null || range.endsWith("/*") ? -1 : Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
            if (total >= 0 && media.size() < total) {
                ex.getResponseHeaders().add("Range", "bytes=0-" + (media.size() - 1));
                ex.sendResponseHeaders(308, -1);
            } else {
                String id = (meta[0].startsWith("caption") ? "caption" : "video") + (uploads.size() + 1);
                uploads.add(new Upload(meta[0], meta[1], media.toByteArray(), id));
                byte[] answer = ("{\"kind\":\"youtube#" + (id.startsWith("caption") ? "caption" : "video") + "\",\"id\":\"" + id + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
            }
        }
        ex.close();
    }
}
