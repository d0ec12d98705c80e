/* Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), written from the
 * app's callers (services/SignalRService): the states of a hub connection, whose names the app
 * compares as text. */
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
