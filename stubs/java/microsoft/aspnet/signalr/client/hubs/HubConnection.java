/* Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), written from the
 * app's callers (services/SignalRService): a hub connection that speaks a small plain-HTTP
 * protocol with the push hub's stand-in in stubs/server/webstub/WebServiceStub.java. The stand-in
 * has no TLS, so an https:// hub URL is spoken to as http:// on the same host; the JVM proxy
 * setting (-Dhttp.proxyHost/-Dhttp.proxyPort) brings that host to the stand-in.
 *
 *   POST {url}/signalr/connect?hub=<names>      -> {"connectionId":"…"}: Connected, connected()
 *   GET  {url}/signalr/poll?connectionId=…      -> [{"method":"…","args":[…]},…], held up to
 *        ~10 s, polled again at once by a background thread; each event goes to the hub proxy's
 *        handlers of that method and to received(). A failed poll: Reconnecting, reconnecting(),
 *        then up to 3 tries 2 s apart of POST {url}/signalr/connect?hub=…&connectionId=<the same>
 *        (the hub accepts it again): Connected with reconnected(), or Disconnected with closed().
 *   POST {url}/signalr/invoke?connectionId=…    <- {"method":"…","args":[…]} (args as gson
 *        serializes them), sent in call order from a background thread.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {
    private static final int RETRIES = 3;
    private static final long RETRY_PAUSE_MILLIS = 2000;

    private final String url;
    private final Gson gson = new Gson();
    private final Logger logger = message -> System.out.println("SignalR: " + message);
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "signalr-invoke");
        thread.setDaemon(true);
        return thread;
    });
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile String connectionId;
    private volatile ServerSentEventsTransport transport;
    private volatile Runnable onConnected, onClosed, onReconnecting, onReconnected;
    private volatile MessageReceivedHandler onReceived;

    public HubConnection(String url) {
        this.url = url.replaceFirst("^https://", "http://").replaceFirst("/+$", "");
    }

    public HubProxy createHubProxy(String hubName) {
        return proxies.computeIfAbsent(hubName, name -> new HubProxy(this));
    }

    public Logger getLogger() {
        return logger;
    }

    public ConnectionState getState() {
        return state;
    }

    /** The hubs this connection serves, as JSON: [{"name":"…"}]. */
    public String getConnectionData() {
        List<Map<String, String>> hubs = new ArrayList<>();
        for (String name : proxies.keySet()) {
            Map<String, String> hub = new LinkedHashMap<>();
            hub.put("name", name);
            hubs.add(hub);
        }
        return gson.toJson(hubs);
    }

    public void connected(Runnable handler) {
        onConnected = handler;
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    public void reconnecting(Runnable handler) {
        onReconnecting = handler;
    }

    public void reconnected(Runnable handler) {
        onReconnected = handler;
    }

    public void received(MessageReceivedHandler handler) {
        onReceived = handler;
    }

    /**
     * Unlike the SignalR client, which first negotiates with the hub before it connects, this stub
     * sends its connect request straight away and never negotiates.
     */
    public SignalRFuture<Void> start(ServerSentEventsTransport serverTransport) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        transport = serverTransport;
        state = ConnectionState.Connecting;
        Thread thread = new Thread(() -> {
            try {
                connectionId = transport.send(connectUrl(), "").getAsJsonObject().get("connectionId").getAsString();
                state = ConnectionState.Connected;
                logger.log("connected as " + connectionId);
                fire(onConnected);
                future.complete(null);
            } catch (IOException | RuntimeException e) {
                state = ConnectionState.Disconnected;
                future.completeExceptionally(e);
                fire(onClosed);
                return;
            }
            listen();
        }, "signalr-connection");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Unlike the SignalR client, which tells the server to abort the connection, this stub only
     * marks it Disconnected and sends nothing, so a poll already waiting keeps running until it
     * returns.
     */
    public void stop() {
        if (state != ConnectionState.Disconnected) {
            state = ConnectionState.Disconnected;
            logger.log("stopped");
            fire(onClosed);
        }
    }

    SignalRFuture<Void> invoke(String method, Object[] args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        JsonArray list = new JsonArray();
        for (Object arg : args) {
            list.add(gson.toJsonTree(arg));
        }
        JsonObject call = new JsonObject();
        call.addProperty("method", method);
        call.add("args", list);
        String body = gson.toJson(call);
        sender.execute(() -> {
            try {
                if (state != ConnectionState.Connected) {
                    throw new IOException("not connected: " + state);
                }
                transport.send(url + "/signalr/invoke?connectionId=" + connectionId, body);
                future.complete(null);
            } catch (IOException | RuntimeException e) {
                logger.log(method + " failed: " + e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private void listen() {
        while (state != ConnectionState.Disconnected) {
            JsonArray events;
            try {
                events = transport.send(url + "/signalr/poll?connectionId=" + connectionId, null).getAsJsonArray();
            } catch (IOException | RuntimeException e) {
                if (state == ConnectionState.Disconnected || !reconnect()) {
                    return;
                }
                continue;
            }
            for (JsonElement event : events) {
                dispatch(event.getAsJsonObject());
            }
        }
    }

    /** Connects again with the same connectionId: true when that worked within the retries. */
    private boolean reconnect() {
        state = ConnectionState.Reconnecting;
        fire(onReconnecting);
        for (int i = 0; i < RETRIES; i++) {
            try {
                Thread.sleep(RETRY_PAUSE_MILLIS);
            } catch (InterruptedException e) {
                return false;
            }
            if (state == ConnectionState.Disconnected) {
                return false;
            }
            try {
                transport.send(connectUrl() + "&connectionId=" + connectionId, "");
                state = ConnectionState.Connected;
                fire(onReconnected);
                return true;
            } catch (IOException | RuntimeException e) {
                logger.log("reconnect " + (i + 1) + " of " + RETRIES + " failed");
            }
        }
        state = ConnectionState.Disconnected;
        fire(onClosed);
        return false;
    }

    private String connectUrl() throws IOException {
        return url + "/signalr/connect?hub=" + URLEncoder.encode(String.join(",", proxies.keySet()), "UTF-8");
    }

    private void dispatch(JsonObject event) {
        try {
            String method = event.get("method").getAsString();
            JsonArray args = event.has("args") ? event.getAsJsonArray("args") : new JsonArray();
            for (HubProxy proxy : proxies.values()) {
                proxy.onEvent(method, args);
            }
            MessageReceivedHandler handler = onReceived;
            if (handler != null) {
                handler.onMessageReceived(event);
            }
        } catch (RuntimeException e) {
            logger.log("event " + event + " failed: " + e);
        }
    }

    private void fire(Runnable handler) {
        if (handler != null) {
            try {
                handler.run();
            } catch (RuntimeException e) {
                logger.log("callback failed: " + e);
            }
        }
    }
}
