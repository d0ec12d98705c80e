/*
 * Fetches a web service response through ConnectClient and pulls fields out of its JSON according
 * to an option code. Options 2 and 7 GET the given url; every other option POSTs that string as
 * the body to the server base stored in shared preferences plus "InitializeSession". Options 1 and
 * 6 read a token, option 2 reads a company id and a driver flag, and the result is a three-slot
 * array of name, value and status. The last raw reply, parsed object, array and request type are
 * kept in static fields that every call overwrites. The single-string overloads simply return the
 * raw GET body.
 */
package com.belbelor.webservices;

import android.app.AppGlobals;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.GroupDisplay;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseObject {

    private static final String LOG_TAG = "ParseObject";
    private static final boolean DEBUG = false;
    private static final String LOGIN_OK = "Success";
    private static final String COMPANY_OK = "Success";

    /**
     * Holds the kind of the last parsed request: 0 until a call sets it, then 1 for options 1 and
     * 6 and 2 for option 2.
     */
    private static int typeRequest;
    /**
     * Also used as an array index: slot 1 of the result carries the extracted value.
     */
    private static final int SUCCESS = 1;
    public static ArrayList<GroupDisplay> list;
    static String requestString="http://webservice.example/Service/InitializeSession";
    static JSONObject jObj;
    static String jsonResult = "";
    static JSONArray jLoginResult;


    /**
     * Obtiene la respuesta String de un jsonobject del request.
     *
     * @param url:      Url que contiene el request
     * @param jsonName: Datos contenidos en el request
     * @return String[] : String con la respuesta contenida del arreglo del jsonobject
     * @throws UnknownHostException
     */

    public static String[] getObject(String url, String jsonName, int option) throws UnknownHostException {

        // Slots are name, value and status. Error returns keep "0" in slot 0, and an option with
        // no parsing branch, such as 7, returns {jsonName, "1", "ERROR"}.
        String[] loginRequest = {"0", "1", "ERROR"};

        if (option == 2 || option == 7) {
            jsonResult = ConnectClient.GetJasonData(url);
        } else {

            // The url argument is the POST body here, not the target. Without a DBSERVER
            // preference, the base is requestString with "InitializeSession" removed, so the final
            // target equals requestString.
            jsonResult = ConnectClient.PostData(PreferenceManager.getDefaultSharedPreferences(AppGlobals.getInitialApplication()).getString("DBSERVER", requestString.replace("InitializeSession", "")) + "InitializeSession", url);

        }

        try {
            // When the reply is not a JSON object, jObj becomes null, and the parsing branches
            // below fail inside their try blocks and return the error array.
            jObj = new JSONObject(jsonResult);

        } catch (JSONException ex) {
            jObj = null;
        }


        if (option == 1) {
            try {
                // The request type is recorded before parsing, so it stays set even when parsing
                // fails.
                setTypeRequest(SUCCESS);
                JSONObject loginResult = jObj.getJSONObject(jsonName);
                loginRequest[SUCCESS] = loginResult.getString("token");
                loginRequest[2] = LOGIN_OK;
            } catch (Exception ex) {
                Log.e(LOG_TAG, "+INVALID REQUEST +");
                loginRequest[2] = "Error";
                ex.printStackTrace();
                return loginRequest;
            }
        } else if (option == 2) {
            try {
                Log.d("ParseObject", "JSON NAME 1:" + jsonName);
                setTypeRequest(2);
                jLoginResult = jObj.getJSONArray(jsonName);
                // Only the first element of the named array is read.
                JSONObject loginResult = jLoginResult.getJSONObject(0);
                loginRequest[SUCCESS] = Integer.toString(loginResult.getInt("companyid"));
                boolean b = loginResult.getBoolean("is_androiddriver");
                // Either status still reaches the normal return, which puts jsonName in slot 0.
                if (b) loginRequest[2] = COMPANY_OK;
                else loginRequest[2] = "No Android";
            } catch (Exception ex) {
                Log.e(LOG_TAG, "+INVALID REQUEST +");
                loginRequest[2] = "Error";
                ex.printStackTrace();
                return loginRequest;
            }
        } else if (option == 6) {
            // Handled exactly like option 1: a token read from the object named jsonName.
            try {
                setTypeRequest(SUCCESS);
                JSONObject loginResult = jObj.getJSONObject(jsonName);
                loginRequest[SUCCESS] = loginResult.getString("token");
                loginRequest[2] = LOGIN_OK;
            } catch (Exception ex) {
                Log.e(LOG_TAG, "+INVALID REQUEST +");
                loginRequest[2] = "Error";
                ex.printStackTrace();
                return loginRequest;
            }
        }

        loginRequest[0] = jsonName;
        return loginRequest;
    }


    public static int getTypeRequest() {
        return typeRequest;
    }

    public static void setTypeRequest(int typeRequest) {
        ParseObject.typeRequest = typeRequest;
    }

    /**
     * Only the first element of the array is used as the URL.
     */
    public static String getObject(String[] url) throws UnknownHostException {
        String jsonResult = "";
        jsonResult = ConnectClient.GetJasonData(url[0]);
        return jsonResult;
    }

    /**
     * Proxy Method for using other return type that String array for getOject method
     *
     * @param url of the web service request
     * @return JSON string from the web service
     * @throws UnknownHostException
     */
    public static String getObject(String url) throws UnknownHostException {
        // Returns whatever GetJasonData gives, including null when the URL is malformed or no body
        // could be read.
        return ConnectClient.GetJasonData(url);

    }
}
