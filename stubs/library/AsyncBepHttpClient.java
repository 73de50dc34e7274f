/*
 * Small working replacement for the unpublished HTTP helper the project calls: a real HTTP POST
 * with HttpURLConnection on a background thread. post sends form fields, postObject a JSON object.
 */
package library;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AsyncBepHttpClient {
    private final String url;

    public AsyncBepHttpClient(String url) {
        this.url = url;
    }

    public void post(Map<String, String> fields, TextProcessor processor) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
        }
        send("application/x-www-form-urlencoded", form.toString(), processor);
    }

    public void postObject(Map<String, Object> fields, TextProcessor processor) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                json.put(field.getKey(), JSONObject.wrap(field.getValue()));
            }
        } catch (Exception e) {
            processor.onFailure(e.toString());
            return;
        }
        send("application/json", json.toString(), processor);
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private void send(final String contentType, final String body, final TextProcessor processor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    if (code / 100 == 2) {
                        processor.onSuccess(read(connection.getInputStream()));
                    } else {
                        processor.onFailure("HTTP " + code);
                    }
                } catch (IOException e) {
                    processor.onFailure(e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
