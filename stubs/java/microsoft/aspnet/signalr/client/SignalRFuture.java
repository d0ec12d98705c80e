/* Stand-in for the old SignalR Java client: the result of a connection start or a hub call. */
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

public class SignalRFuture<V> extends CompletableFuture<V> {
    public boolean errorWasTriggered() {
        return isCompletedExceptionally();
    }
}
