/* Stand-in for the old SignalR Java client: the proxy of one hub, which calls its methods and
 * hands the events it pushes to the handlers subscribed with on(), their arguments converted
 * with gson to the classes given. */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final Gson gson = new Gson();
    private final Map<String, List<Consumer<JsonArray>>> handlers = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection) {
        this.connection = connection;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(method, args);
    }

    /**
     * Unlike the SignalR client, whose on() returns a Subscription that can remove the handler,
     * this stub returns nothing, so a handler once added stays registered for as long as the proxy
     * exists.
     */
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1)));
    }

    public <E1, E2> void on(String eventName, SubscriptionHandler2<E1, E2> handler, Class<E1> parameter1, Class<E2> parameter2) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1), arg(args, 1, parameter2)));
    }

    public <E1, E2, E3, E4> void on(String eventName, SubscriptionHandler4<E1, E2, E3, E4> handler, Class<E1> parameter1,
                                    Class<E2> parameter2, Class<E3> parameter3, Class<E4> parameter4) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1), arg(args, 1, parameter2),
                arg(args, 2, parameter3), arg(args, 3, parameter4)));
    }

    void onEvent(String eventName, JsonArray args) {
        for (Consumer<JsonArray> handler : handlers.getOrDefault(eventName, new CopyOnWriteArrayList<>())) {
            handler.accept(args);
        }
    }

    private void subscribe(String eventName, Consumer<JsonArray> handler) {
        handlers.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(handler);
    }

    private <E> E arg(JsonArray args, int index, Class<E> type) {
        return index < args.size() ? gson.fromJson(args.get(index), type) : null;
    }
}
