/*
 * Keeps one SignalR hub connection alive inside an Android service that can be both started and
 * bound, and gives bound clients direct access to the hub calls through a local binder.
 * startSignalR builds the connection only when none exists or the old one is Disconnected. It
 * wires state callbacks that track reconnect attempts in isReconnecting and reconnectingretry and
 * broadcast refresh intents, and it registers the hub handlers. The IsRegistrationPassed reply
 * decides whether the client publishes its entity definitions or first asks the server which ones
 * it already has. Record changes arrive as Gson maps, are turned into JSONObject text and handed
 * to GetPushServiceObject.
 */
package com.belbelor.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.belbelor.model.RegistrationInfo;
import com.belbelor.object.GetPushServiceObject;
import com.belbelor.utils.Logger;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalRService extends Service {
    /**
     * Entity definition JSON built by the IsRegistrationPassed handler and reused by the
     * GetClientEntitiesAsJson handler; it stays null until the first registration reply.
     */
    String jsonentity;
    private String unitid;
    GetPushServiceObject gpo = new GetPushServiceObject();
    private String receiverID;

    private final IBinder mBinder = new LocalBinder();
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    private Handler mHandler;
    /**
     * Registration requested while the hub was not connected; only the latest one is kept, and it
     * is sent and cleared on the main thread once the start future completes.
     */
    private RegistrationInfo mPendingRegistration;
    Logger logger;

    private boolean isReconnecting = false;
    /**
     * Starts at 1, is set to 0 by the connected callback and by checkConnectionState's last
     * branch, and grows by one on each reconnecting callback, wrapping back to 1 after 1000.
     */
    private int reconnectingretry = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        // Hub callbacks run on library threads, so received messages and the pending-registration
        // flush are posted to the main thread through this handler.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startResult = super.onStartCommand(intent, flags, startId);
        // Repeated start commands do not open extra connections, because startSignalR returns
        // early unless the current connection is Disconnected.
        startSignalR();
        return startResult;
    }

    @Override
    public void onDestroy() {
        mHubConnection.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also starts the hub, so a client that only binds still gets a live connection.
        startSignalR();
        return mBinder;
    }

    public boolean checkStatus() {
        // check if the connection state is connected
        String stateString = mHubConnection.getState().toString();
        // Compares the state's name, so Connecting, Reconnecting and Disconnected all give false.
        return stateString.equals("Connected");
    }



    /**
     * Returns true only on the second check after a reconnect. For example, a reconnecting
     * callback leaves isReconnecting true and reconnectingretry 1, so the first check while
     * Connected falls to the last branch, sets the counter to 0 and returns false. The next check
     * matches the middle branch, posts the token, clears the flag and returns true. A Disconnected
     * state posts the token and returns false.
     */
    public boolean checkConnectionState() {

        boolean result = true;

        // check if the connection state is disconnected
        if (mHubConnection.getState().toString().equals("Disconnected")) {

            result = false;
            tools.postToken(getApplicationContext());
            if (StatDef.LOG_ENABLED) {
                logger.addRecordToLog("PUSHSERVICE DISC POSTTOKEN 1 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
            }
        } else if (mHubConnection.getState().toString().equals("Connected") && isReconnecting && (reconnectingretry == 0)) {

            isReconnecting = false;
            tools.postToken(getApplicationContext());
            if (StatDef.LOG_ENABLED) {
                logger.addRecordToLog("PUSHSERVICE CONN POSTTOKEN 2 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
            }
        } else {
            reconnectingretry = 0;
            result = false;
        }


        // The broadcast goes out on every call, whichever branch ran; the state is read again
        // here, so PUSH_CONNECTION is 1 only if the hub is Connected at this moment.
        Intent intent = new Intent("com.belbelor.PUSHSTATE");
        if (mHubConnection.getState().toString().equals("Connected")) {
            intent.putExtra("PUSH_CONNECTION", 1);
        } else {
            intent.putExtra("PUSH_CONNECTION", 0);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        return result;
    }

    public void sendMessage(RegistrationInfo reginfo) {
        // Before the hub is connected, the registration waits for the connection.
        if (!checkStatus()) {
            // Any earlier pending registration is replaced, not queued.
            mPendingRegistration = reginfo;
            return;
        }
        mHubProxy.invoke("PassRegistration", reginfo);
        // Clearing the flag keeps a later checkConnectionState from taking the reconnect branch
        // and posting the token again.
        isReconnecting = false;
    }

    public void sendSubscription(String reciver_id, String json, boolean sdsds) {
        // Every caller in this file passes false for the last argument.
        mHubProxy.invoke("Subscribe", reciver_id, json, sdsds);
    }

    public void verifySubscription(String receiver) {
        // The server's answer arrives in the GetClientEntitiesAsJson handler registered in
        // startSignalR.
        mHubProxy.invoke("CreateClientEntitiesAsJson", receiver);
    }

    public void ping() {
        // A reply whose text contains "pong" is logged by the received handler.
        mHubProxy.invoke("ping");
    }

    // Binder class
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            // Returns the outer instance, so in-process clients call the service's methods
            // directly.
            return SignalRService.this;
        }
    }
    // Your SignalR Service related code
    private void startSignalR() {
        if (mHubConnection != null && !mHubConnection.getState().toString().equals("Disconnected")) {
            return;
        }
        // The Android platform component is loaded before any HubConnection is created.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        String serverUrl ="";


        // Devices on API 25 (N_MR1) and later use HTTPS; older ones use plain HTTP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
       serverUrl ="https://callbackservice.example";
        }else{
          serverUrl ="http://callbackservice.example";
        }

        String hubName = "NotificationsHub";
        mHubConnection = new HubConnection(serverUrl);
        mHubProxy = mHubConnection.createHubProxy(hubName);

        ServerSentEventsTransport transport = new ServerSentEventsTransport(mHubConnection.getLogger());
        // Start is asynchronous; the returned future is awaited on a background thread further
        // down.
        SignalRFuture<Void> signalRFuture = mHubConnection.start(transport);
        signalRFuture.errorWasTriggered();


        mHubConnection.getConnectionData();


        mHubConnection.connected (new Runnable() {
            @Override
            public void run() {
                // Setting 0 here, together with isReconnecting, lets the next checkConnectionState
                // confirm the reconnection.
                reconnectingretry = 0;
                if (StatDef.LOG_ENABLED) {
                    logger.addRecordToLog("PUSHSERVICE STATE CONNECTED TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));

                }
            }
        });

        mHubConnection.closed (new Runnable() {
            @Override
            public void run() {

                if(mHubConnection.getState().toString() == "Disconnected"){

                    // After stopping, the state stays Disconnected, so a later start command or
                    // bind builds a fresh connection; the ACTIONNET 2 broadcast lets listeners
                    // react.
                    mHubConnection.stop();

                    if (StatDef.LOG_ENABLED) {
                      logger.addRecordToLog("PUSHSERVICE STATE DISCONNECTED TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                    }

                    Intent intentNet = new Intent("com.belbelor.NETWORKCONNECTIONREFRESH");
                    intentNet.putExtra("ACTIONNET", 2);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNet);
                }
            }
        });
        mHubConnection.reconnecting (new Runnable() {
            @Override
            public void run() {

                // Marks a reconnect cycle; the flag is cleared only by checkConnectionState's
                // middle branch or by sendMessage.
                isReconnecting = true;

                reconnectingretry = reconnectingretry + 1;

                if (StatDef.LOG_ENABLED) {
                    logger.addRecordToLog("PUSHSERVICE RECONNECTING TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                }


                // Wraps the counter, e.g. 1000 becomes 1001 and is reset to 1, so it stays bounded
                // and never becomes 0 here.
                if(reconnectingretry > 1000){
                    reconnectingretry = 1;
                }

                Log.i("onMessageReceived ", "PUSHSERVICE STATE RECONNECTING TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));

              // Sent on every reconnect attempt, with the same action and extra as the closed
              // callback.
              Intent intentNet = new Intent("com.belbelor.NETWORKCONNECTIONREFRESH");
              intentNet.putExtra("ACTIONNET", 2);
              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNet);

            }
        });

        // Only logs; the reconnect flags are left for checkConnectionState to settle.
        mHubConnection.reconnected (new Runnable() {
            @Override
            public void run() {
              if (StatDef.LOG_ENABLED) {
                logger.addRecordToLog("PUSHSERVICE STATE RECONNECTED TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
              }

                Log.i("onMessageReceived ", "PUSHSERVICE STATE RECONNECTED TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
            }
        });



        // handle received messages
        mHubConnection.received(new MessageReceivedHandler() {

            @Override
            public void onMessageReceived(final JsonElement json) {

                String encoded = json.toString();
                // Removes every backslash from the raw JSON text, so escaped quotes like \" become
                // "; the result is used only for logging and the pong check.
                String Message = replaceAllChar(encoded, "\\", "");

                // handle success incoming message

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("onMessageReceived ", Message);
                        if(Message.contains("pong")){
                        if (StatDef.LOG_ENABLED) {
                            logger.addRecordToLog("PUSHSERVICE PING TIMESTAMP: "+ Message);
                        }
                        }

                    }
                });


            }
        });
        // Waits on the start future off the main thread so the wait does not block it; any start
        // failure is ignored here, and the flush below then runs only if the hub reached
        // Connected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    signalRFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    // connection failures are reported through the state callbacks
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPendingRegistration != null && checkStatus()) {
                            RegistrationInfo reginfo = mPendingRegistration;
                            // Cleared before sending so the registration goes out once;
                            // checkStatus was already true, so sendMessage invokes instead of
                            // storing it again.
                            mPendingRegistration = null;
                            sendMessage(reginfo);
                        }
                    }
                });
            }
        }).start();



        // handle server message when registered or not
        mHubProxy.on("IsRegistrationPassed",
                new SubscriptionHandler4<String, String,String, String>() {

                    @Override
                    public void run(final String receiverrid, final String msg, final String json, final String recordC) {

                                // The stored unit id is put into the where_clause of all three
                                // entity definitions (task, message, unitvehicle), so each
                                // subscription is filtered to this unit.
                                unitid = tools.LoadProjectPreferences(getApplicationContext(), "unitid");
                                jsonentity = "" +
                                        "[" +
                                        "{\"parent_entity_name\": \"task\"," +
                                        "\"client_entity\": {\"name\": \"driver_task_001\"," +
                                        "\"field_names\": [ \"taskid\", \"subject\",\"task\", \"taskstatus\", \"unitid\", \"vehicleid\", \"vehiclename\", \"sender\", \"creationdate\", \"longitude\", \"latitude\", \"street\", \"housenumber\", \"city\", \"zipcode\", \"country\", \"timeexecuted\", \"scheduledtime\", \"viapoints\", \"scheduledPlus\", \"scheduledMinus\", \"locationid\", \"ispackaging\", \"isassettracking\", \"isremark\", \"issignature\", \"remark\", \"referencenumber\", \"smsnotificationnumber\", \"signee\", \"timestarted\", \"sequencenumber\", \"status\", \"formid\", \"formitemvalue\"]," +
                                        "\"delivery_check\": false," +
                                        "\"where_clause\": \"unitid=="+unitid+"\"" +
                                        "}}," +



                                "{\"parent_entity_name\": \"message\"," +
                                        "\"client_entity\": {\"name\": \"driver_message_01\"," +
                                        "\"field_names\": [ \"messageid\", \"senderid\", \"receiverid\", \"vehicleid\", \"unitid\", \"message\", \"creationdate\", \"datesent\", \"modified\", \"direction\", \"state\", \"sender_name\", \"receiver_name\", \"vehicle_name\", \"deleteddate\" ]," +
                                        "\"delivery_check\": false," +
                                        "\"where_clause\": \"unitid=="+unitid+"\"" +
                                        "}}," +

                                        "{\"parent_entity_name\":\"unitvehicle\"," +
                                        "\"client_entity\": {\"name\": \"driver_unitvehicle_001\"," +
                                        "\"field_names\": [ \"unitvehicleid\", \"unitid\",\"vehicleid\",\"time_indicator\",\"longitude\",\"latitude\",\"input_port\",\"output_port\",\"sensordata\",\"totaldistance\",\"drivetime\",\"worktime\",\"topspeed\" ]," +
                                        "\"delivery_check\": false," +
                                        "\"where_clause\":\"unitid=="+unitid+"\"" +
                                        "}}]";


                                // Boolean.valueOf is true only for "true" in any letter case; null
                                // or any other text gives false.
                                boolean isNewPublish = Boolean.valueOf(recordC);

                                boolean isNewUnitId = tools.LoadBooleanProjectPreferences(getApplicationContext(), "NEWUNIT");

                                // A stored NEWUNIT flag forces the direct-subscribe path, whatever
                                // the server reported.
                                if(isNewUnitId) {
                                    isNewPublish = false;
                                }


                                // Outcomes: "Ok" without a new publish clears NEWUNIT and
                                // subscribes at once. "Ok" with a new publish stores the receiver
                                // id, asks the server for its entities, and also subscribes if the
                                // app version changed. Any other reply subscribes only on a
                                // version change.
                                if (msg.equals("Ok") && !isNewPublish) {

                                    // save auth_token and new unitid to publish entities
                                    tools.SaveBooleanProjectPreferences(getApplicationContext(), "NEWUNIT", false);
                                    sendSubscription(receiverrid, jsonentity, false);

                                } else if (msg.equals("Ok") && isNewPublish) {
                                // save auth_token
                                receiverID = receiverrid;

                                // asking for verification (this will return only the publishing entities not callback)

                                verifySubscription(receiverID);


                                // VERSION_NAME is written by the IsSubscribed handler, so until a
                                // subscription is confirmed, each registration reply subscribes
                                // again.
                                if(!StatDef.VERSION.equals(tools.LoadProjectPreferences(getApplicationContext(), "VERSION_NAME"))){

                                sendSubscription(receiverrid, jsonentity, false);}


                            } else {

                                    // registration not confirmed: publish the entities again if the version changed
                                    if(!StatDef.VERSION.equals(tools.LoadProjectPreferences(getApplicationContext(), "VERSION_NAME"))){

                                        sendSubscription(receiverrid, jsonentity, false);}

                                }

                    }
                }, String.class, String.class,String.class,String.class);


        // handle incoming message details


        mHubProxy.on("GetRecordChange",  new SubscriptionHandler1<Object>() {
                    @Override
                    public void run(final Object data) {
                              // The payload must be a Gson LinkedTreeMap, or the cast throws; the
                              // converted object is handed on as JSON text.
                              jsonDecode(convertKeyValueToJSON((LinkedTreeMap<String, Object>) data));
                    }
                }
                , Object.class);


       //  store the current version once the subscription is confirmed

        mHubProxy.on("IsSubscribed", new SubscriptionHandler2<String,String>() {

                    @Override
                    public void run(String code, String desc) {

                        // Only code SI100 stores the current version; other codes leave the
                        // version check failing, so later replies resubscribe.
                        if (code.equals("SI100")) {

                           tools.SaveProjectPreferences(getApplicationContext(), "VERSION_NAME", StatDef.VERSION);

                        }

                    }
                }, String.class, String.class);


        mHubProxy.on("GetClientEntitiesAsJson", new SubscriptionHandler1<Object>() {
                    @Override
                    public void run(Object retJson) {
                        // If the server's entity list lacks the driver_task_001 definition, the
                        // client subscribes again with the receiver id and entity JSON from the
                        // last registration reply.
                        if(!retJson.toString().contains("driver_task_001")){

                            sendSubscription(receiverID, jsonentity, false);}
                    }
                }
                , Object.class);
    }
    public static String replaceAllChar(String currentString, String from, String to) {
        // String.replace swaps every literal occurrence; no regular expression is involved.
        return currentString.replace(from, to);
    }

    public void jsonDecode(Object msg) {
        // The object's toString text is what GetPushServiceObject receives.
        gpo.switchAction(getApplicationContext(), msg.toString());
    }

    /**
     * Walks the map in its iteration order and recurses into nested LinkedTreeMap values. Other
     * values such as lists, strings and numbers are put unchanged. A JSONException from put is
     * printed and only that key is skipped.
     */
    public static JSONObject convertKeyValueToJSON(LinkedTreeMap<String, Object> map) {

        JSONObject jo = new JSONObject();

        Set<Map.Entry<String, Object>> set = map.entrySet();
        // Iterates over an array copy of the entries rather than the live set.
        Object[] keyValue = set.toArray();
        for (int i = 0; i < keyValue.length; i++) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) keyValue[i];
            try {
                if (entry.getValue() instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, Object> hm = (LinkedTreeMap<String, Object>) entry
                            .getValue();
                    JSONObject j_object = convertKeyValueToJSON(hm);
                    jo.put(entry.getKey().toString(), j_object);
                } else
                    jo.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jo;
    }

}
