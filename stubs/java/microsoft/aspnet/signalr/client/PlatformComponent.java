/* Stand-in for the old SignalR Java client: what a platform gives the client, its HTTP
 * connections. */
package microsoft.aspnet.signalr.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface PlatformComponent {
    HttpURLConnection open(URL url) throws IOException;
}
