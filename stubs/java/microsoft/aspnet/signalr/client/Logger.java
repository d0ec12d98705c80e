/* Stand-in for the old SignalR Java client: the logger a connection hands to its transport. */
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message);
}
