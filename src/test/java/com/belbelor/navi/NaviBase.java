package com.belbelor.navi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.services.SignalRService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.guidance.NavigationManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** Ways through the app to the navigation screens, and what a person sees and touches there. */
abstract class NaviBase extends AppTest {

    /** Navigation state lives in statics (the app's StatDef, the HERE stand-in): each test starts as a fresh process. */
    @Before
    public void freshNavigationState() {
        StatDef.isnavistarted = false;
        StatDef.fragment = 0;
        StatDef.showrecenterbutton = false;
    }

    /** Guidance a test leaves running ends with the test. */
    @After
    public void endGuidance() {
        if (NavigationManager.getInstance().getRunningState() == NavigationManager.NavigationState.RUNNING) {
            NavigationManager.getInstance().stop();
        }
    }

    /** Logs the sample driver in, leaves the timesheet for the vehicle list and chooses Truck 01. */
    protected MainSlide openMainScreen() {
        SignalRService push = Robolectric.buildService(SignalRService.class).create().get();
        driver.services.add(push);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, SignalRService.class), push.onBind(new Intent()));
        return chooseVehicle(0);
    }

    /**
     * HERE as the navigator, stored as the settings' HERE switch stores it (PREF_NAVI 4): the settings
     * screen itself does not open here yet (FragmentPreferenceActivity: no ringtone to name).
     */
    protected void chooseHere() {
        tools.SaveIntPreferences(driver.app, "PREF_NAVI", 4);
    }

    /** The extra tab's navigation button: it asks to confirm the truck's dimensions first. */
    protected void pressNavigation(MainSlide main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_settings).performClick();
        driver.settle(2000);
    }

    protected static void answerDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }



    protected static boolean shows(ImageView image, int drawable) {
        return image.getDrawable() != null
                && image.getDrawable().getConstantState() == image.getContext().getDrawable(drawable).getConstantState();
    }
}
