/*
 * Robolectric tests for MainActivity and what it opens. They cover the level list with search and
 * back, the more-apps section and rate prompt, the offline overlay, favourites, menu actions and
 * the language change. start points the "server" setting at the in-process posts server through
 * Host before building the activity. select invokes a menu handler and pops the intent it started.
 * idleFor and Host.until advance the main looper so posted callbacks and background results
 * arrive.
 */
package dlz.app.briefschreibenB1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import dlz.app.briefschreibenB1.utils.IsInternetActive;
import dlz.app.briefschreibenB1.utils.SharedPreferenceHelper;
import dlz.app.briefschreibenB1.utils.UserDataController;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store path shared by the rate, share and rate-us assertions.
     */
    private static final String STORE = "details?id=dlz.app.briefschreibenB1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so the language test can reach the activity that recreate() puts in its place.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        Host.useServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Advances the main looper's clock by ms, running every callback posted for that span, such as
     * animations and delayed posts.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Calls the handler directly with the toolbar's item and returns the next started intent, or
     * null when the item started nothing.
     */
    private static Intent select(MainActivity main, int id) {
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Local b1 posts 1-3 and the server's 101-104, in either order. */
    private static void awaitLevel(RecyclerView list) throws Exception {
        Host.until(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void levelListSearchAndBack() throws Exception {
        MainActivity main = start();
        // the card's spring turns to the list once, when it has settled
        AtomicInteger flips = new AtomicInteger();
        // Replaces the activity's flip animator with one that counts start calls, so the test can
        // check the card flips exactly once.
        main.mFlipAnimator = new ValueAnimator() {
            @Override public void start() { flips.incrementAndGet(); super.start(); }
        };
        // An animator with no values has nothing to animate; 0 to 1 is the range the flip uses.
        main.mFlipAnimator.setFloatValues(0f, 1f);
        main.b1.performClick();
        awaitLevel(main.recyclerview);
        // Three seconds lets the spring settle and the single flip run.
        idleFor(3000);
        assertEquals(1, flips.get());
        assertFalse(main.levels_container.isShown());
        assertTrue(main.list_container.isShown());
        assertEquals("B1", main.getSupportActionBar().getTitle());
        assertTrue(main.toolbar.getMenu().findItem(R.id.search).isVisible());

        // Filtering the seven titles by this query leaves two rows.
        main.searchView.setQuery("EINLADUNG", false);
        assertEquals(2, main.recyclerview.getAdapter().getItemCount());
        // An empty query brings back the full list, awaited again before going on.
        main.searchView.setQuery("", false);
        awaitLevel(main.recyclerview);

        main.onBackPressed();
        // 1100 ms lets the back transition finish before visibility is checked.
        idleFor(1100);
        assertTrue(main.levels_container.isShown());
        assertFalse(main.list_container.isShown());
        assertFalse(main.toolbar.getMenu().findItem(R.id.search).isVisible());
        // Going back to the levels empties the list.
        assertEquals(0, main.recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void moreAppsAndRatePrompt() throws Exception {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
        long day = 86400000L;
        // A rate_time 13 days in the past keeps the rate prompt hidden; with 15 days below it is
        // shown, so the limit lies between the two.
        SharedPreferenceHelper.save(app, "rate_time", String.valueOf(System.currentTimeMillis() - 13 * day));
        MainActivity main = start();
        assertFalse(main.findViewById(R.id.rate_root).isShown());
        // Tapping the header collapses the more-apps body and switches the arrow to the up icon.
        main.header.performClick();
        assertFalse(main.body.isShown());
        assertEquals(R.drawable.ic_keyboard_arrow_up_black_24dp, shadowOf(main.arrow.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.schreibenc1).performClick();
        assertEquals("market://details?id=com.Brief.schreibenC1", shadowOf(main).getNextStartedActivity().getDataString());

        SharedPreferenceHelper.save(app, "rate_time", String.valueOf(System.currentTimeMillis() - 15 * day));
        // A second activity built on the same preferences sees the older rate_time.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.findViewById(R.id.rate_root).isShown());
        later.findViewById(R.id.rate).performClick();
        assertEquals("market://" + STORE, shadowOf(later).getNextStartedActivity().getDataString());
        // Closing hides the prompt on the current screen.
        later.findViewById(R.id.close_rate).performClick();
        assertFalse(later.findViewById(R.id.rate_root).isShown());
    }

    @Test
    public void noConnectionOrFailedProbeShowsOverlay() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network, so the activity shows the overlay without probing the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = start();
        assertTrue(offline.noNetwork.isShown());
        // Offline, the favourites item starts nothing.
        assertNull(select(offline, R.id.favourite));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The port is taken and released again, so connections to it are refused and the probe
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs.edit().putString("server", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        }
        // stays resumed until the failed probe's callback ran, so it shows the overlay, not exit
        MainActivity probed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the failed probe's callback has shown the overlay.
        Host.until(probed.noNetwork::isShown);
        assertFalse(probed.isFinishing());

        // a probe still waiting at the 15 s timeout counts as offline once, not again when it fails later
        try (ServerSocket slow = new ServerSocket(0)) {
            // slow accepts the connection but sends nothing until after the timeout.
            prefs.edit().putString("server", "http://127.0.0.1:" + slow.getLocalPort()).commit();
            AtomicInteger reports = new AtomicInteger();
            new IsInternetActive(v -> reports.incrementAndGet(), null);
            try (Socket request = slow.accept()) {
                // Reading the request makes sure the probe has connected before the clock is
                // advanced.
                request.getInputStream().read(new byte[4096]);
                // Advancing 15 s reaches the probe's timeout, which reports offline once.
                idleFor(15000);
                assertEquals(1, reports.get());
                // A late 500 reply makes the probe fail after its timeout has already been
                // reported.
                request.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
                // Waits for the probe threads, found by class name, so any late report would have
                // arrived before the count is checked.
                for (Thread probe : Thread.getAllStackTraces().keySet())
                    if (probe.getClass().getName().endsWith("InternetThreadCore"))
                        probe.join(10000);
            }
            assertEquals(1, reports.get());
        }
    }

    @Test
    public void favouritesListStarredPosts() throws Exception {
        MainActivity main = start();
        UserDataController.star(2);
        UserDataController.star(3);
        // With a single asserted favourite of id 3, starring 2 a second time leaves it unstarred.
        UserDataController.star(2);
        Intent open = select(main, R.id.favourite);
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class, open).setup().get();
        RecyclerView list = favourites.findViewById(R.id.list);
        // Each poll also advances the clock 20 ms, until the list has laid out a row.
        Host.until(() -> { idleFor(20); return list.getChildCount() > 0; });
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(3, shadowOf(favourites).getNextStartedActivity().getIntExtra("post_id", 0));
        // The home button finishes the favourites screen.
        favourites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void menuItems() throws Exception {
        MainActivity main = start();
        select(main, R.id.about);
        // The about item opens a MaterialDialog titled "About".
        assertEquals("About", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // The share chooser wraps a text intent whose EXTRA_TEXT is the store web link.
        Intent chooser = select(main, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://play.google.com/store/apps/" + STORE,
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Stored consent is cleared by the gdpr menu item, which then opens the consent screen.
        prefs.edit().putBoolean("is_gdpr", true).commit();
        assertEquals(Gdpr.class.getName(), select(main, R.id.gdpr).getComponent().getClassName());
        assertFalse(prefs.getBoolean("is_gdpr", true));
        assertEquals("market://" + STORE, select(main, R.id.rateus).getDataString());

        // Enabling notifications subscribes to the "Posts" topic, stores is_noty true and shows a
        // "Done" toast; 100 ms of idling lets those callbacks run.
        select(main, R.id.noty_enable);
        idleFor(100);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Posts"));
        assertTrue(prefs.getBoolean("is_noty", false));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Once enabled, the enable item is hidden; disabling shows it again and unsubscribes the
        // topic.
        assertFalse(main.toolbar.getMenu().findItem(R.id.noty_enable).isVisible());
        select(main, R.id.noty_disable);
        idleFor(100);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("Posts"));
        assertTrue(main.toolbar.getMenu().findItem(R.id.noty_enable).isVisible());
    }

    @Test
    public void changeLanguageRecreatesInGerman() throws Exception {
        select(start(), R.id.change_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Arabic, English, German]", dialog.getItems().toString());
        idleFor(100);
        // The third item is German; a click on its row selects it.
        dialog.getRecyclerView().getChildAt(2).performClick();
        idleFor(100);
        // The choice is stored as "de" under "ln" before the activity is recreated.
        assertEquals("de", prefs.getString("ln", null));
        // the app's recreate() reaches Robolectric's ActivityController.recreate()
        assertEquals("Über", controller.get().toolbar.getMenu().findItem(R.id.about).getTitle());
    }
}
