package com.privera.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game engine's side of the native calls: libhorque (stubs/native/horque.c) hands
 * each native call here. It keeps and prints the results and messages that native code received,
 * answers IsDevServer from the setting horque.devServer, and turns a typed request line into the
 * what and args that the game posts.
 */
public final class Engine {

    /** Results posted with PostNativeResult, oldest first. */
    public static final List<Object> results = new ArrayList<Object>();
    /** Messages sent with SendNativeMessage: each the what followed by its args. */
    public static final List<Object[]> messages = new ArrayList<Object[]>();

    private Engine() {
    }

    static synchronized void postNativeResult(Object result) {
        results.add(result);
        System.out.println("result " + describe(result));
    }

    static synchronized void sendNativeMessage(String what, Object[] args) {
        Object[] message = new Object[args.length + 1];
        message[0] = what;
        System.arraycopy(args, 0, message, 1, args.length);
        messages.add(message);
        StringBuilder line = new StringBuilder("message ").append(what);
        for (Object arg : args) {
            line.append(' ').append(describe(arg));
        }
        System.out.println(line);
    }

    static boolean isDevServer() {
        return Boolean.getBoolean("horque.devServer");
    }

    /** The messages with this what, each as its args. */
    public static synchronized List<Object[]> messages(String what) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] message : messages) {
            if (message[0].equals(what)) found.add(Arrays.copyOfRange(message, 1, message.length));
        }
        return found;
    }

    public static synchronized Object lastResult() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    public static synchronized void clear() {
        results.clear();
        messages.clear();
    }

    /**
     * Reads a request line: the what, then each arg as type:value, the types being int, long, float,
     * double, bool and str; an arg with no such type is a string, and double quotes keep spaces in one.
     */
    public static Object[] parseRequest(String line) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder token = null;
        boolean quoted = false;
        for (char c : line.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (token == null) token = new StringBuilder();
            } else if (c == ' ' && !quoted) {
                if (token != null) tokens.add(token.toString());
                token = null;
            } else {
                if (token == null) token = new StringBuilder();
                token.append(c);
            }
        }
        if (token != null) tokens.add(token.toString());
        Object[] request = new Object[tokens.size()];
        for (int i = 0; i < request.length; i++) {
            request[i] = i == 0 ? tokens.get(0) : parseArg(tokens.get(i));
        }
        return request;
    }

    private static Object parseArg(String arg) {
        int colon = arg.indexOf(':');
        String type = colon < 0 ? "str" : arg.substring(0, colon);
        String value = arg.substring(colon + 1);
        switch (type) {
            case "int": return Integer.parseInt(value);
            case "long": return Long.parseLong(value);
            case "float": return Float.parseFloat(value);
            case "double": return Double.parseDouble(value);
            case "bool": return Boolean.parseBoolean(value);
            case "str": return value;
            default: return arg;
        }
    }

    private static String describe(Object value) {
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof Object[]) return Arrays.deepToString((Object[]) value);
        return String.valueOf(value);
    }
}
