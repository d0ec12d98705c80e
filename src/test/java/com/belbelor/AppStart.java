package com.belbelor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.belbelor.activity.ActivityDesclousure;
import com.belbelor.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import webstub.WebServiceStub;

/**
 * Starts the app with Robolectric as its host (README: the start command). It launches the
 * manifest's launcher activity and follows every screen the app itself opens, answering as a person
 * would (accepts the disclosure, grants permissions, logs in with -Duser/-Dpassword), writes a PNG of
 * each screen and dialog to target/screens/ and prints its visible texts. -Ddbserver=URL points the
 * DBSERVER setting at a running web service; without it the web-service stand-in is started on
 * stubs/server/sample-data.json and the sample user logs in. -Dseconds=N is how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi", shadows = AppDriver.ServiceBinding.class)
public class AppStart {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws IOException {
        String url = System.getProperty("dbserver", "");
        String user = System.getProperty("user", "");
        String password = System.getProperty("password", "");
        WebServiceStub stub = null;
        if (url.isEmpty()) {
            stub = WebServiceStub.start(0, Paths.get("stubs/server/sample-data.json"));
            url = "http://127.0.0.1:" + stub.port() + "/Service/";
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(stub.port()));
            if (user.isEmpty()) {
                user = "driver";
                password = "secret";
            }
        }
        screens.mkdirs();
        AppDriver driver = new AppDriver();
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("DBSERVER", url).commit();
        System.out.println("DBSERVER " + url);

        Activity shown = null;
        Dialog dialogShown = null;
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 40);
        driver.launch();
        while (System.currentTimeMillis() < end && driver.current() != null) {
            Activity a = driver.settle(1500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (a != null && a != shown) {
                shown = a;
                shoot(a.getClass().getSimpleName(), a.getWindow().getDecorView());
                if (a instanceof ActivityDesclousure) {
                    a.findViewById(R.id.btn_accept).performClick();
                } else if (a instanceof LoginActivity && !user.isEmpty()) {
                    ((EditText) a.findViewById(R.id.username)).setText(user);
                    ((EditText) a.findViewById(R.id.password)).setText(password);
                    a.findViewById(R.id.sign_in_button).performClick();
                }
            } else if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
                dialogShown = dialog;
                shoot("dialog", dialog.getWindow().getDecorView());
            }
        }
        System.out.println("screens in " + screens.getAbsolutePath());
        if (stub != null) stub.stop();
    }

    private void shoot(String name, View root) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file.getName() + ")");
        for (String text : AppDriver.visibleTexts(root)) System.out.println("   " + text);
    }
}
