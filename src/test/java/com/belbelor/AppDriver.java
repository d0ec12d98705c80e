package com.belbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric as Android would: starts the activities and services that the app
 * itself starts, lets real time pass for its background threads while the main looper's clock moves
 * with it, and hands a finished activity's result back to the activity that asked for it.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, oldest first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for activities outside the app (another app, the camera, settings…). */
    public final List<Intent> external = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final Map<ServiceConnection, Service> bindings = new HashMap<>();
    private final List<Service> boundOnly = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Intent> forResult = new HashMap<>();
    /** How a person answers the app's permission requests. */
    public boolean grantPermissions = true;
    private Object answeredRequest;

    public AppDriver() {
        ServiceBinding.requests.clear();
        locate(52.0907, 5.1214);
        // the device's default notification sound (the settings screen shows its title)
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Gives the device a GPS fix there, as its location provider would. */
    public void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) top().pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Lets ms of real time pass, following what the app starts and finishes meanwhile. */
    public Activity settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Settles until the current activity is of the given class, or fails after ms. */
    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Activity a = settle(50);
            if (cls.isInstance(a)) return cls.cast(a);
        }
        throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is " + current());
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Intent requested = stack.isEmpty() ? null : shadowOf(top().get()).peekNextStartedActivityForResult() == null
                    ? null : shadowOf(top().get()).getNextStartedActivityForResult().intent;
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                external.add(next);
                continue;
            }
            if (bringToTop(next)) continue;
            start(next);
            if (requested != null) forResult.put(top(), requested);
        }
        answerPermissionRequest();
        Intent service;
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            stopService(service);
        }
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        while (!ServiceBinding.requests.isEmpty()) {
            Object[] request = ServiceBinding.requests.remove(0);
            if (request[0] == null) unbindService((ServiceConnection) request[1]);
            else bindService((Intent) request[0], (ServiceConnection) request[1]);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            Intent requested = forResult.remove(c);
            ShadowActivity sc = shadowOf(c.get());
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> parent = top();
                parent.restart();
                if (requested != null) {
                    shadowOf(parent.get()).receiveResult(requested, sc.getResultCode(), sc.getResultIntent());
                }
                parent.resume();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP: the activity's instance in the stack gets the intent
     * and comes back to the top, the ones above it finish; false when there is none.
     */
    private boolean bringToTop(Intent intent) {
        int both = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (int i = stack.size() - 1; (intent.getFlags() & both) == both && i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.getClass().getName().equals(intent.getComponent().getClassName()) && !a.isFinishing()) {
                for (int j = i + 1; j < stack.size(); j++) stack.get(j).get().finish();
                stack.get(i).newIntent(intent);
                return true;
            }
        }
        return false;
    }

    private void answerPermissionRequest() {
        if (stack.isEmpty()) return;
        Activity a = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null || request == answeredRequest) return;
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) shadowOf(app).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void startService(Intent intent) {
        try {
            for (Service s : services) {
                if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
                    boundOnly.remove(s);
                    s.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(s);
        } catch (ClassNotFoundException | NullPointerException e) {
            // an intent for another app's service
        }
    }

    /** Binds as Android does: creates the service unless it runs, and hands its onBind result to the connection. */
    private void bindService(Intent intent, ServiceConnection connection) {
        Service bound = null;
        for (Service s : services) {
            if (s.getClass().getName().equals(intent.getComponent().getClassName())) bound = s;
        }
        try {
            if (bound == null) {
                bound = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().get();
                services.add(bound);
                boundOnly.add(bound);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        bindings.put(connection, bound);
        connection.onServiceConnected(intent.getComponent(), bound.onBind(intent));
    }

    /** Unbinds as Android does: a service that was only bound ends with its last connection. */
    private void unbindService(ServiceConnection connection) {
        Service s = bindings.remove(connection);
        if (s != null && !bindings.containsValue(s) && boundOnly.remove(s)) {
            services.remove(s);
            s.onDestroy();
        }
    }

    /**
     * Keeps the app's bindService and unbindService calls for the driver (Robolectric alone would
     * connect them to no binder, and answer an unbind with onServiceDisconnected).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ServiceBinding extends ShadowContextImpl {
        static final List<Object[]> requests = new ArrayList<>();

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            requests.add(new Object[] {service, connection});
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            requests.add(new Object[] {null, connection});
        }
    }

    /** A stopped service is destroyed, as Android does; a later start creates it anew. */
    private void stopService(Intent intent) {
        for (Service s : new ArrayList<>(services)) {
            if (intent.getComponent() != null && s.getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(s);
                s.onDestroy();
            }
        }
    }

    /** The texts a person sees on the current screen. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
