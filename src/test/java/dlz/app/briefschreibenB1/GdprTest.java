/*
 * Robolectric tests for the Gdpr consent screen, sharing the app's default preferences through the
 * "is_gdpr" flag. The first test shows the consent container, follows the policy link and agrees.
 * The second disagrees, then sets consent so a new Gdpr goes straight to MainActivity.
 */
package dlz.app.briefschreibenB1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    /**
     * The same default preferences the activity reads and writes, so values set here are what Gdpr
     * sees on setup.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Passing means the next started activity is MainActivity and Gdpr itself is finishing.
     */
    private static void assertOpensMain(Gdpr gdpr) {
        assertEquals(MainActivity.class.getName(), shadowOf(gdpr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void firstLaunchAsksThenPolicyAndAgree() {
        Gdpr gdpr = Robolectric.buildActivity(Gdpr.class).setup().get();
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.container).getVisibility());
        // The link opens a VIEW intent for the policy page rather than an in-app screen.
        gdpr.findViewById(R.id.google).performClick();
        Intent policy = shadowOf(gdpr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.google.com/about/company/user-consent-policy.html", policy.getDataString());
        // Agreeing stores is_gdpr true and leaves for MainActivity.
        gdpr.findViewById(R.id.agree).performClick();
        assertTrue(prefs.getBoolean("is_gdpr", false));
        assertOpensMain(gdpr);
    }

    @Test
    public void disagreeLeavesWithoutConsentAndConsentSkipsTheScreen() {
        Gdpr gdpr = Robolectric.buildActivity(Gdpr.class).setup().get();
        gdpr.findViewById(R.id.disagree).performClick();
        assertTrue(gdpr.isFinishing());
        // contains is false, so disagreeing stores no is_gdpr key at all, not even false.
        assertFalse(prefs.contains("is_gdpr"));
        assertNull(shadowOf(gdpr).getNextStartedActivity());

        // With consent already stored, setting up a new Gdpr finishes it and opens MainActivity
        // without a click.
        prefs.edit().putBoolean("is_gdpr", true).commit();
        assertOpensMain(Robolectric.buildActivity(Gdpr.class).setup().get());
    }
}
