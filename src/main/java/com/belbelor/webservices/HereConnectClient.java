/*
 * Sends an HTTPS request with a JSON content type, an optional UTF-8 body and an optional token
 * header, then reads the reply into one string. Gson maps that string to RouteRestDetails, and
 * deserialized walks the maneuvers of the first route's first leg, logging each note and position.
 * When the route's first note has the code routingOptionViolated, it returns the position of the
 * maneuver just before the last violating one as {latitude, longitude} and copies the leg's end
 * label and road name into StatDef. In every other case it returns two nulls, and a 401 status
 * returns null.
 */
package com.belbelor.webservices;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belbelor.model.RouteRestDetails;
import com.belbelor.utils.StatDef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HereConnectClient {

    public static String LOG_TAG = "HereConnectClient";
    /**
     * These codes select the HTTP method in sendHttpsRequest's switch.
     */
    static final int HTTP_POST = 1;
    public static final int HTTP_PUT = 2;
    public static final int HTTP_DELETE = 3;
    public static final int HTTP_GET = 4;

    /**
     * Lines are joined with no separator, so "{\n}" becomes "{}". Each line is also echoed to
     * standard output, and read errors propagate to the caller.
     */
    public static String responseToString(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        StringBuffer responseOfGet = new StringBuffer();
        do {
            inputLine = in.readLine();
            if (inputLine != null) {
                responseOfGet.append(inputLine);
                System.out.println("" + inputLine);
            }
        } while (inputLine != null);


        return responseOfGet.toString();
    }

    public Double[] sendHttpsRequest(Context context, String webUrl, String requestString, int REQUEST_TYPE, String token) throws NoSuchAlgorithmException, KeyManagementException, IOException, NullPointerException {
        // Verifies the session against the requested host name
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            // Delegates to the default verifier, so host names are checked exactly as they would
            // be without this object.
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };

        URL url = new URL(webUrl);

        HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
        urlConn.setHostnameVerifier(allHostsValid);
        urlConn.setRequestProperty("Content-Type",
                "application/json");
        // Asking for identity encoding lets responseToString read plain text without any
        // decompression.
        urlConn.setRequestProperty("Accept-Encoding",
                "identity");


        // For a REQUEST_TYPE outside the four cases, no method is set and this stays true, so the
        // body is still written.
        boolean SendData = true;
        // Here can be set GET/POST/PUT/DELETE methods and token for post and put request
        switch (REQUEST_TYPE) {
            case HTTP_POST:
                urlConn.setRequestMethod("POST");
                // POST adds the token header only when it is non-empty, PUT always adds it, and
                // DELETE and GET never do.
                if (!token.equals("")) {
                    urlConn.setRequestProperty("token", token);
                }
                break;
            case HTTP_PUT:
                urlConn.setRequestMethod("PUT");
                urlConn.setRequestProperty("token", token);
                break;
            case HTTP_DELETE:
                urlConn.setRequestMethod("DELETE");

                break;
            case HTTP_GET:
                SendData = false;
                urlConn.setRequestMethod("GET");
                break;

        }


        // The body has to be written before getResponseCode reads the reply, because the request
        // cannot be written to after that.
        if (SendData) {
            byte[] writeData = requestString.getBytes("UTF-8");
            OutputStream outputPost = urlConn.getOutputStream();
            outputPost.write(writeData);
            outputPost.close();
        }

        String response;
        try {
            // A 401 returns null without reading the body; the outer finally still disconnects.
            if (urlConn.getResponseCode() == 401) {
                return null;
            }

            // For other error statuses getInputStream throws an IOException, which propagates
            // after the disconnect below.
            InputStream responseInputStream = urlConn.getInputStream();
            try {
                response = responseToString(responseInputStream);
            } finally {
                responseInputStream.close();
            }
        } finally {
            urlConn.disconnect();
        }

        return deserialized(response);

    }

    /**
     * Both slots start as null and are filled only on the routingOptionViolated path, so callers
     * get {null, null} for every other outcome.
     */
    private static Double[] deserialized(String response) {
        Double[] response2 = new Double[2];
        Gson gson = new Gson();
        RouteRestDetails RoutesDetails = gson.fromJson(response, RouteRestDetails.class);
        String ifversion = RoutesDetails.response.metaInfo.interfaceVersion;
        String stamp = RoutesDetails.response.metaInfo.timestamp;


        // Only the first route and its first leg are examined.
        int lengManCount = RoutesDetails.response.route.get(0).leg.get(0).maneuver.size();
        String cLng = RoutesDetails.response.language.toString();


        for (int i = 0; i < lengManCount; i++) {
            // Each maneuver has its own try, so a maneuver without a position or note list is
            // printed and skipped while the loop goes on.
            try {
                if (RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.size() > 0) {
                    String NoteType = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.get(0).type;
                    String NoteCode = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.get(0).code;
                    String NoteText = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.get(0).text;
                    Log.i(LOG_TAG, "Maneuver: " + i + " Notetype: " + NoteType + " Notecode: " + NoteCode + " Notetext: " + NoteText);
                }
                String ManPositLat = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).position.latitude.toString();
                String ManPositLng = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).position.longitude.toString();

                Log.i(LOG_TAG, "Maneuver: " + i + " Lat: " + ManPositLat + " Lng: " + ManPositLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the route's first note decides what is returned.
        if(RoutesDetails.response.route.get(0).note.size()>0) {

            String RouteNoteType = RoutesDetails.response.route.get(0).note.get(0).type;
            String RouteNoteCode = RoutesDetails.response.route.get(0).note.get(0).code;
            String RouteNoteText = RoutesDetails.response.route.get(0).note.get(0).text;
            Log.i(LOG_TAG, "Route Notetype: " + RouteNoteType + " Notecode: " + RouteNoteCode + " Notetext: " + RouteNoteText);

            // Codes such as "closure" and any others leave the result empty; only
            // routingOptionViolated searches for a position.
            switch (RouteNoteCode) {
                case "closure":
                    break;
                case "routingOptionViolated":
                    if(lengManCount>0)
                    for (int i = lengManCount - 1; i >= 0; i--) {//search from the end backward
                        if (RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.size() > 0) {
                            if (RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(i).note.get(0).type.equals("violation")) {
                                // The maneuver before the violation is used, or the violating one
                                // itself when it is the first maneuver.
                                int prev = i > 0 ? i - 1 : i;
                                response2[0] = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(prev).position.latitude;
                                response2[1] = RoutesDetails.response.route.get(0).leg.get(0).maneuver.get(prev).position.longitude;
                                // StatDef's static fields are shared with the rest of the app and
                                // keep these values until they are next assigned.
                                StatDef.LABELNEWDEST = RoutesDetails.response.route.get(0).leg.get(0).end.label;
                                StatDef.MAPPEDROADNAMENEWDEST = RoutesDetails.response.route.get(0).leg.get(0).end.mappedRoadName;
                                // This break leaves only the for loop; the case's own break
                                // follows.
                                break;
                            }


                        }
                    }
                    break;
                default:
                    break;
            }

        }

        return response2;
    }
}
