/*
 * Robolectric tests check the app's helpers. PrintHelper must hand jobs to the print manager, and
 * its PDF adapter must copy the file or report failure. ZippingHelper must extract nested entries
 * and keep escaping ones out. UserDataController must keep right and wrong answers exclusive,
 * toggle stars and record each tested question once, while FABScrollBehavior and FlipListener are
 * checked through real layout and animator calls.
 */
package dlz.app.briefschreibenB1;

import static dlz.app.briefschreibenB1.utils.UserDataController.*;
import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.*;
import android.print.*;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dlz.app.briefschreibenB1.adapters.PdfDocumentAdapter;
import dlz.app.briefschreibenB1.utils.*;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printingHandsThePdfAndTheViewToThePrintService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric has no print service and its PrintManager lacks the activity: a stand-in records print calls.
        List<Object[]> jobs = new ArrayList<>();
        Class<?> service = Class.forName("android.print.IPrintManager");
        Object manager = activity.getSystemService(Context.PRINT_SERVICE);
        // PrintManager.print refuses any context that is not an Activity, hence the reflective
        // write.
        field(manager, "mContext").set(manager, activity);
        // The proxy records the arguments of print calls and answers them with an empty Bundle;
        // every other call returns null.
        field(manager, "mService").set(manager, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (p, m, args) -> m.getName().equals("print") && jobs.add(args) ? new Bundle() : null));
        File pdf = tmp.newFile("letter.pdf"), out = tmp.newFile();
        Files.write(pdf.toPath(), "%PDF-1.4 letter".getBytes());
        PrintHelper.printPDF(activity, "job", pdf.getPath());
        // print's second argument wraps the adapter PrintHelper built; reading its private
        // mDocumentAdapter field ties this test to the platform's field names.
        Object job = jobs.get(0)[1];
        PrintDocumentAdapter adapter = (PrintDocumentAdapter) field(job, "mDocumentAdapter").get(job);
        List<Object> events = new ArrayList<>();
        adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { events.add(info.getName()); }
        }, null);
        PrintDocumentAdapter.WriteResultCallback result = new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteFinished(PageRange[] pages) { events.add(pages[0]); }
            @Override public void onWriteFailed(CharSequence error) { events.add("failed"); }
        };
        // The adapter closes the destination (closing it again trips Robolectric on Java 17).
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY);
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), result);
        // The ".gone" path names no file, so this write must end in onWriteFailed, adding "failed"
        // while out keeps the first copy.
        new PdfDocumentAdapter(pdf.getPath() + ".gone").onWrite(null, fd, new CancellationSignal(), result);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals(Arrays.asList("letter.pdf", PageRange.ALL_PAGES, "failed"), events);

        View view = new View(activity);
        // The view is laid out at 40 by 30 so it has a size to print; printView must send a second
        // job, named "view".
        view.layout(0, 0, 40, 30);
        PrintHelper.printView(activity, "view", view);
        assertEquals(Arrays.asList("job", "view"), Arrays.asList(jobs.get(0)[0], jobs.get(1)[0]));
    }

    /**
     * getDeclaredField searches only the object's own runtime class, not its superclasses, and
     * throws NoSuchFieldException when the name is absent.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void unzipWritesNestedEntriesAndRefusesOnesOutsideTheFolder() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // a directory entry comes before the files inside it
            for (String name : new String[]{"a/", "a/b.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/"))
                    out.write(name.getBytes());
            }
        }
        // Both targets sit inside x, so an entry "../evil.txt" written relative to either, for
        // example x/file/../evil.txt, would land at x/evil.txt, which must not exist.
        String x = tmp.getRoot() + "/x/";
        ZippingHelper.unzip(zip.getPath(), x + "file");
        assertTrue(ZippingHelper.unzipStream(new FileInputStream(zip), x + "stream"));
        for (String folder : new String[]{"file", "stream"})
            assertEquals("a/b.txt", new String(Files.readAllBytes(new File(x + folder, "a/b.txt").toPath())));
        assertFalse(new File(x + "evil.txt").exists());
        // getFileName drops the folders and only the final extension ("x/y/a.b.zip" gives "a.b"),
        // and leaves a path without a dot unchanged.
        assertEquals("a.b", ZippingHelper.getFileName("x/y/a.b.zip"));
        assertEquals("x/abc", ZippingHelper.getFileName("x/abc"));
    }

    @Test
    public void userProgressKeepsAnswersExclusiveStarsToggledAndTestedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Marking 7 wrong after right must remove it from the right answers (state -1); marking it
        // right again gives state 1 and an empty wrong list, stored as the text "[]".
        makeRight(7);
        makeWrong(7);
        assertEquals(-1, getQuestionState(7));
        assertFalse(getRightAnswers().contains(7));
        makeRight(7);
        assertEquals(1, getQuestionState(7));
        assertEquals("[]", SharedPreferenceHelper.get(context, "user_wrong_answers"));

        star(7);
        assertEquals(1, getQuestionStar(7));
        star(7);
        assertEquals(0, getQuestionStar(7));

        // Recording 5 twice keeps one entry; after resetTested only the new 6 remains.
        makeTested(5);
        makeTested(5);
        assertEquals("[5]", SharedPreferenceHelper.get(context, "user_tested_questions"));
        resetTested();
        makeTested(6);
        assertEquals("[6]", SharedPreferenceHelper.get(context, "user_tested_questions"));
    }

    @Test
    public void fabHidesOnScrollDownAndShowsOnScrollUp() {
        // FloatingActionButton fails to apply its style without a MaterialComponents theme, hence
        // the wrapper.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        NestedScrollView content = new NestedScrollView(context);
        FloatingActionButton fab = new FloatingActionButton(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(50, 50);
        params.setBehavior(new FABScrollBehavior(context, null));
        coordinator.addView(content);
        coordinator.addView(fab, params);
        assertFalse(coordinator.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        // Each round starts a scroll, scrolls by dy as consumed distance and stops: after 10
        // (down) the FAB must be hidden, after -10 (up) visible.
        for (int dy : new int[]{10, -10}) {
            assertTrue(coordinator.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL));
            coordinator.onNestedScroll(content, 0, dy, 0, 0);
            coordinator.onStopNestedScroll(content);
            assertEquals(dy < 0, fab.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void flipTurnsTheFirstViewAwayThenTheSecondIn() {
        Context context = RuntimeEnvironment.getApplication();
        View from = new View(context), to = new View(context);
        // A null interpolator makes ValueAnimator linear, so each fraction set below is the value
        // the FlipListener receives; setCurrentFraction calls the update listeners without
        // starting the animator.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(null);
        animator.addUpdateListener(new FlipListener(from, to));
        // At a quarter the first view is still shown, turned to 45 degrees and shrunk to 0.9; at
        // three quarters the second view is shown, turned -45 degrees.
        animator.setCurrentFraction(0.25f);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, 45f, 0.9f),
                Arrays.asList(from.getVisibility(), to.getVisibility(), from.getRotationY(), from.getScaleX()));
        animator.setCurrentFraction(0.75f);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, -45f, 0.9f),
                Arrays.asList(from.getVisibility(), to.getVisibility(), to.getRotationY(), to.getScaleY()));
    }
}
