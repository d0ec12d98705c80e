/* Stand-in for the old SignalR Java client: the transport a hub connection speaks through. It
 * carries the stand-in's plain HTTP protocol (see hubs/HubConnection): a GET or a POST of JSON,
 * answered with JSON, over the platform component's connections. */
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;

public class ServerSentEventsTransport {
    private final Logger logger;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    /** GETs the url when body is null, else POSTs the JSON body; gives the hub's JSON reply. */
    public JsonElement send(String url, String body) throws IOException {
        HttpURLConnection connection = Platform.getPlatformComponent().open(new URL(url));
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return JsonParser.parseString(reply.toString("UTF-8"));
        } catch (IOException | JsonParseException e) {
            logger.log(url + ": " + e);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
