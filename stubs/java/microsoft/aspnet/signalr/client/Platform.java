/* Stand-in for the old SignalR Java client: holds the platform component the client opens its
 * HTTP connections with. */
package microsoft.aspnet.signalr.client;

import java.net.HttpURLConnection;

public class Platform {
    private static PlatformComponent component = url -> (HttpURLConnection) url.openConnection();

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static PlatformComponent getPlatformComponent() {
        return component;
    }
}
