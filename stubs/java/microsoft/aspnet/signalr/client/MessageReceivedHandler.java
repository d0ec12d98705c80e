/* Stand-in for the old SignalR Java client: receives every message a hub connection gets. */
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
