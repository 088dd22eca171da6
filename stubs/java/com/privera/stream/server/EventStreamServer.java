package com.privera.stream.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event stream service: an HTTP server on localhost taking
 * PUT /prod/streams/{app-id}/events with a batch of records, keeping each record that carries an
 * event of that app (printing it), and answering a PutRecordsResult with a shard id for each record
 * it kept and an error for each it did not.
 */
public final class EventStreamServer {

    /** The setting that points the stream client at this server. */
    private static final String ENDPOINT = "horque.streamEndpoint";
    private static final Pattern PATH = Pattern.compile("/prod/streams/([^/]+)/events");

    /** The events kept, oldest first. */
    public static final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();

    private static HttpServer server;
    private static long sequence;

    /** Listens on localhost at port (0: any free one), points the stream client here; returns the port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", EventStreamServer::handle);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty(ENDPOINT, "http://localhost:" + port + "/prod");
        return port;
    }

    /** Stops listening, clears the setting and forgets what was received. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(ENDPOINT);
        received.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"PUT".equals(exchange.getRequestMethod()) || !path.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String appId = path.group(1);
        JsonArray entries = new JsonArray();
        int failed = 0;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            for (JsonElement record : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("Events")) {
                JsonObject event = record.getAsJsonObject().getAsJsonObject("Event");
                JsonObject entry = new JsonObject();
                if (event != null && event.has("AppId") && appId.equals(event.get("AppId").getAsString())) {
                    received.add(event);
                    System.out.println("stream " + appId + " " + event);
                    entry.addProperty("SequenceNumber", String.valueOf(++sequence));
                    entry.addProperty("ShardId", "shardId-000000000000");
                } else {
                    failed++;
                    entry.addProperty("ErrorCode", "InvalidArgumentException");
                    entry.addProperty("ErrorMessage", "Record has no event of " + appId);
                }
                entries.add(entry);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("FailedRecordCount", failed);
        answer.add("Records", entries);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
