/*
 * Tests the launcher path: MainActivity_ starts another screen, which is built from that intent
 * and returned, with its visible texts printed. With an empty session the login screen shows;
 * after a session with a user id and a token has been saved, the home screen shows.
 */
package com.welreto.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreto.smarthome.common.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher against the server stand-in; prints the screen that shows and its texts. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWithoutSessionAndHomeWithOne() {
        // Before any session is saved, the launcher leads to the login screen.
        Activity shown = launchAndFollow();
        assertEquals(LoginActivity_.class, shown.getClass());

        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.setUserId(1L);
        session.setAccessToken("token");
        session.setLoginName("demo@example.com");
        session.setNotificationEnabled(true);
        // save() comes before the second launch, since the launcher decides from the saved
        // session.
        session.save();
        assertEquals(HomeActivity_.class, launchAndFollow().getClass());
    }

    /** Launches MainActivity_, follows the screen it starts, and prints that screen's visible texts. */
    static Activity launchAndFollow() {
        Activity splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is reused, so the screen gets the extras that MainActivity_ set.
        Activity shown = Robolectric.buildActivity(classOf(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " " + visibleTexts(shown.getWindow().getDecorView()));
        return shown;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component; a missing class fails the
            // test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
