/*
 * Shows a disclosure screen with accept and decline buttons. Decline closes it. Accept fades the
 * button in, opens SplashActivity and closes this screen. If fine, coarse or background location
 * access is already granted, onCreate skips the choice and goes straight to SplashActivity.
 */
package com.belbelor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.belbelor.R;

public class ActivityDesclousure extends AppCompatActivity {

    private static final String LOG_TAG = "ActivityDesclousure";
    Button btnAccept;
    Button btnDecline;
    Context context;
    private boolean active = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_desclousure);

        context = getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar and then hidden at once.
        getSupportActionBar().hide();
        btnDecline = findViewById(R.id.btn_decline);
        btnAccept = findViewById(R.id.btn_accept);

        btnDecline.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }

        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button fades from 30% to full opacity over 250 ms, but the activity finishes
                // right after starting SplashActivity without waiting for the animation.
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(250);
                view.startAnimation(animation1);

                Intent intent = new Intent(context, SplashActivity.class);
                startActivity(intent);
                ActivityDesclousure.this.finish();
            }
        });

        // Any one of the three grants is enough. The check runs after the listeners are set, so
        // when it passes the screen finishes before either button can be pressed.
        if ((ActivityCompat.checkSelfPermission(ActivityDesclousure.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(ActivityDesclousure.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(ActivityDesclousure.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            startActivity(new Intent(context, SplashActivity.class));
            ActivityDesclousure.this.finish();
        }
    }
}
