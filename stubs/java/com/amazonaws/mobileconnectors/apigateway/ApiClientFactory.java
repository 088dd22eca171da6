/*
 * Turns calls on an annotated interface into JSON HTTP requests.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the API Gateway client factory: builds a client of an annotated interface whose
 * every call is one HTTP request (path parameters filled in, the other argument sent as the JSON
 * body) and whose answer is read back from the JSON reply; a failed call throws ApiClientException.
 * The endpoint is the interface's @Service unless the setting horque.streamEndpoint points it at
 * this machine.
 */
public final class ApiClientFactory {

    private static final Gson gson = new Gson();

    /**
     * In this stub build is static and takes the key directly; the public factory is set up with
     * chained endpoint and apiKey calls before build.
     */
    public static <T> T build(final Class<T> api, final String apiKey) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return call(api, apiKey, method, args);
                    }
                }));
    }

    private static Object call(Class<?> api, String apiKey, Method method, Object[] args) {
        Operation operation = method.getAnnotation(Operation.class);
        String path = operation.b();
        String body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        try {
            for (int i = 0; i < args.length; i++) {
                Parameter parameter = null;
                for (Annotation a : annotations[i]) {
                    if (a instanceof Parameter) parameter = (Parameter) a;
                }
                // Any argument without @Parameter becomes the body, and each @Parameter only fills
                // a path placeholder; the public client also places parameters in the query string
                // or headers.
                if (parameter == null) {
                    body = gson.toJson(args[i]);
                } else {
                    path = path.replace("{" + parameter.a() + "}",
                            URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                }
            }
            String endpoint = System.getProperty("horque.streamEndpoint", api.getAnnotation(Service.class).a());
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(operation.a());
            connection.setRequestProperty("x-api-key", apiKey);
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new ApiClientException("HTTP " + code + " from " + endpoint + path);
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(in, method.getGenericReturnType());
            }
        } catch (IOException | JsonParseException e) {
            throw new ApiClientException(e.toString());
        }
    }
}
