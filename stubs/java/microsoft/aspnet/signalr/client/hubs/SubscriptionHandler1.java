/* Stand-in for the old SignalR Java client: a hub event handler with one argument. */
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
