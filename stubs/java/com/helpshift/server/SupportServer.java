package com.helpshift.server;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Helpshift's support server: an HTTP server on localhost speaking the protocol
 * written at the top of ConversationStore. A bot asks each pre-issue the questions of the setting
 * helpshift.questions (a JSON array of inbox messages without ids: type, body, options, skip_label,
 * error); an answer or skip of the open question brings the next one, and after the last one the
 * issue is filed (issue_id, issue_state COMPLETED_ISSUE_CREATED) with a closing bot message. Later
 * user messages are kept and answered with their ids.
 */
public final class SupportServer {

    /** The setting that points the conversation screen at this server. */
    private static final String SERVER = "helpshift.server";
    private static final String QUESTIONS = "helpshift.questions";
    private static final String DEFAULT_QUESTIONS = "["
            + "{\"type\":\"admin_text_with_option_input\",\"body\":\"What do you need help with?\","
            + "\"options\":[\"Purchases\",\"Progress\",\"Other\"],\"error\":\"Pick one of the options\"},"
            + "{\"type\":\"admin_text_with_option_input\",\"body\":\"Tell us what happened\","
            + "\"skip_label\":\"Skip\",\"error\":\"Type a reply or skip\"},"
            + "{\"type\":\"faq_list_with_option_input\",\"body\":\"Did the FAQ 'Restoring purchases' help?\","
            + "\"options\":[\"Yes\",\"No\"],\"error\":\"Answer Yes or No\"}]";
    private static final Pattern MESSAGES = Pattern.compile("/preissues/([^/]+)/messages");

    /** The user messages received, oldest first, each with its pre-issue's id as "preissue". */
    public static final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();

    private static final Map<String, PreIssue> preIssues = new ConcurrentHashMap<String, PreIssue>();
    private static HttpServer server;
    private static int sequence;

    /** A pre-issue: its inbox and the bot's questions, of which the last one asked is open. */
    private static final class PreIssue {
        final JsonObject inbox = new JsonObject();
        final JsonArray questions = JsonParser.parseString(System.getProperty(QUESTIONS, DEFAULT_QUESTIONS)).getAsJsonArray();
        int asked;
        String openQuestion;

        PreIssue() {
            inbox.add("messages", new JsonArray());
            askNext();
        }

        /** Asks the next question, or files the issue when all were asked. */
        void askNext() {
            JsonObject message;
            if (asked < questions.size()) {
                message = questions.get(asked++).getAsJsonObject().deepCopy();
            } else {
                inbox.addProperty("issue_id", "I" + nextId());
                inbox.addProperty("issue_state", "COMPLETED_ISSUE_CREATED");
                message = new JsonObject();
                message.addProperty("type", "admin_text");
                message.addProperty("body", "Thanks, your issue is filed. An agent will reply here.");
            }
            message.addProperty("id", "m" + nextId());
            message.addProperty("author", "Bot");
            openQuestion = inbox.has("issue_id") ? null : message.get("id").getAsString();
            inbox.getAsJsonArray("messages").add(message);
        }
    }

    /** Listens on localhost at port (0: any free one), points the screen here; returns the port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SupportServer::handle);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty(SERVER, "http://localhost:" + port);
        return port;
    }

    /** Stops listening, clears the setting and forgets the pre-issues and what was received. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(SERVER);
        preIssues.clear();
        received.clear();
    }

    private static synchronized int nextId() {
        return ++sequence;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher messages = MESSAGES.matcher(path);
        PreIssue preIssue = messages.matches() ? preIssues.get(messages.group(1)) : null;
        JsonObject answer = new JsonObject();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && "/preissues".equals(path)) {
            String id = "p" + nextId();
            preIssues.put(id, new PreIssue());
            System.out.println("helpshift pre-issue " + id + " filed");
            answer.addProperty("id", id);
        } else if (preIssue == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (post) {
            JsonObject message;
            try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                message = JsonParser.parseReader(in).getAsJsonObject();
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            synchronized (preIssue) {
                if (preIssue.openQuestion != null && message.has("in_reply_to")
                        && preIssue.openQuestion.equals(message.get("in_reply_to").getAsString())) {
                    preIssue.askNext();
                }
            }
            message.addProperty("id", "u" + nextId());
            message.addProperty("preissue", messages.group(1));
            received.add(message);
            System.out.println("helpshift message " + message);
            answer.addProperty("id", message.get("id").getAsString());
        } else {
            synchronized (preIssue) {
                answer = preIssue.inbox.deepCopy();
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
