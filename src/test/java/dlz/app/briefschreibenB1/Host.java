package dlz.app.briefschreibenB1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the posts server stand-in (stubs/server) in-process with the app's "server"
 * setting pointed at it, and waiting for the app's background work.
 */
final class Host {
    private static HttpServer server;

    static void useServer() throws Exception {
        if (server == null)
            server = (HttpServer) Class.forName("PostsServer").getMethod("start", int.class).invoke(null, 0);
        int port = server.getAddress().getPort();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", "http://127.0.0.1:" + port).commit();
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
