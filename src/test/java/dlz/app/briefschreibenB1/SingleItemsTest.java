/*
 * Robolectric tests drive the SingleItems screen. A list row tap must start it with the post's id
 * and title, and the star must flip the stored value and its icon. Each post kind must reveal its
 * PDF, video or image view, or nothing for an unknown id, and push messages must lead to a post or
 * to the main screen. The helpers share one flow: post builds the intent, open creates the
 * activity and waits for a view, and tap and push synthesize touches and service starts.
 */
package dlz.app.briefschreibenB1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import dlz.app.briefschreibenB1.adapters.listListAdapter;
import dlz.app.briefschreibenB1.modle.Post;
import dlz.app.briefschreibenB1.utils.UserDataController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import me.relex.photodraweeview.Attacher;
import me.relex.photodraweeview.PhotoDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SingleItemsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rowTapOpensTheLocalPost() throws Exception {
        // A plain activity hosts the adapter, so the row's click only records the started intent
        // on its shadow instead of launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The raw Adapter type lets createViewHolder and bindViewHolder accept whatever holder
        // class listListAdapter uses, hence the suppressed warnings.
        RecyclerView.Adapter adapter = new listListAdapter(host, Collections.singletonList(new Post(0, 2, "x", "0", "b1", "")));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();
        // Null here would mean the click started nothing, and the next line would throw.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SingleItems.class.getName(), intent.getComponent().getClassName());
        // A list row passes post_id as an int, and the default 0 would reveal its absence; push()
        // below checks a String post_id instead.
        assertEquals(2, intent.getIntExtra("post_id", 0));
        assertEquals("x", intent.getStringExtra("title"));
        SingleItems a = open(intent, R.id.textView);
        assertTrue(text(a, R.id.textView).contains("Italien"));
        assertEquals("Beschwerde über eine Reise", text(a, R.id.title));
    }

    @Test
    public void starTogglesAndBackLeaves() throws Exception {
        SingleItems a = open(post(1), R.id.textView);
        ImageButton star = a.findViewById(R.id.star);
        star.performClick();
        // Each click flips the stored star between 1 and 0, and the icon follows: filled after the
        // first click, outlined after the second.
        assertEquals(1, UserDataController.getQuestionStar(1));
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(0, UserDataController.getQuestionStar(1));
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverPdfAndVideoShowAndUnknownShowsNothing() throws Exception {
        Host.useServer();
        String server = PreferenceManager.getDefaultSharedPreferences(app).getString("server", null);
        // Passing 0 skips the wait, since nothing becomes visible for an unknown post; its views
        // are checked only at the end, after the other posts' waits.
        SingleItems unknown = open(post(999), 0);
        PDFView pdf = open(post(102), R.id.pdfView).findViewById(R.id.pdfView);
        assertEquals(Uri.parse(server + "/letter.pdf"), pdf.getSource());
        ((SingleItems) pdf.getContext()).showPdf(new Post(0, 9, "t", "1", "b1", "files/a.pdf").getSubject());
        // Handed that post's subject, showPdf loads a File resolved against the parent of
        // getFilesDir(), not a server Uri.
        assertEquals(new File(app.getFilesDir().getParent(), "files/a.pdf"), pdf.getSource());

        ActivityController<SingleItems> c = Robolectric.buildActivity(SingleItems.class, post(104)).setup();
        VideoView video = c.get().findViewById(R.id.videoView);
        Host.until(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(server + "/letter.mp4", shadowOf(video).getVideoURIString());
        assertFalse(video.isPlaying());
        // Nothing plays until the prepared listener the activity registered is invoked by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        c.pause();
        assertFalse(video.isPlaying());

        for (int id : new int[]{R.id.textView, R.id.pdfView, R.id.imageView, R.id.videoView})
            assertEquals(View.GONE, unknown.findViewById(id).getVisibility());
    }

    @Test
    public void imageZoomsByStepsAndTapTogglesToolbar() throws Exception {
        Host.useServer();
        SingleItems a = open(post(103), R.id.imageView);
        PhotoDraweeView image = a.findViewById(R.id.imageView);
        Attacher attacher = image.getAttacher();
        // Two taps 100 ms apart form a double tap, which zooms from the minimum 1 to 1.4.
        tap(image, 2);
        assertEquals(1.4f, attacher.getScale(), 1e-4);
        // From 2.9 the next double tap returns to the minimum scale instead of stepping up
        // further.
        attacher.setScale(2.9f, 0, 0, false);
        tap(image, 2);
        assertEquals(attacher.getMinimumScale(), attacher.getScale(), 0);
        tap(image, 1);
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        tap(image, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void pushOpensThePostOrTheMainScreen() throws Exception {
        Host.useServer();
        Intent open = push("Neuer Brief", "101");
        assertEquals(SingleItems.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("post_id"));
        assertTrue(text(open(open, R.id.textView), R.id.textView).contains("Thomas"));
        assertEquals(MainActivity.class.getName(), push("Hallo", null).getComponent().getClassName());
    }

    private Intent post(int id) {
        return new Intent(app, SingleItems.class).putExtra("post_id", id);
    }

    /**
     * setup() runs the activity through create, start and resume; a nonzero id then makes the
     * caller wait, via Host.until, until that view is VISIBLE.
     */
    private static SingleItems open(Intent intent, int shown) throws InterruptedException {
        SingleItems a = Robolectric.buildActivity(SingleItems.class, intent).setup().get();
        if (shown != 0)
            Host.until(() -> a.findViewById(shown).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each tap is a DOWN at (10,10) and an UP 50 ms later, with taps starting 100 ms apart. For
     * two taps, the first UP is at t+50 and the second DOWN at t+100, a 50 ms gap inside the
     * double-tap timeout. Idling the main looper past that timeout plus 100 ms lets
     * GestureDetector's delayed single-tap confirmation run.
     */
    private static void tap(View view, int times) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Clearing old notifications makes get(0) this message's notification. The data travels as
     * string extras, which the FirebaseMessagingService stub hands to onMessageReceived. The
     * notification text must equal the message, and the intent inside its content PendingIntent is
     * returned.
     */
    private Intent push(String message, String postId) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent data = new Intent().putExtra("message", message);
        if (postId != null)
            data.putExtra("post_id", postId);
        Robolectric.buildService(MyFcmListenerService.class, data).create().startCommand(0, 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
