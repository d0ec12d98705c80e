package com.belbelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.LoginActivity;
import com.belbelor.utils.tools;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void goodPairLogsInAndSavesTheToken() {
        Activity next = logIn(openLogin(), "driver", "secret");
        assertFalse(next instanceof LoginActivity);
        assertFalse(tools.LoadProjectPreferences(driver.app, "token").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity login = openLogin();
        Activity next = logIn(login, "driver", "wrong");
        assertTrue(next instanceof LoginActivity);
        assertEquals(login.getString(R.string.user_or_pwd_incorrect),
                ((TextView) login.findViewById(R.id.login_error_message)).getText().toString());
    }
}
