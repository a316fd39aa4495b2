package dlz.app.briefschreibenB1.app;

import android.app.Application;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the single instance and the one Volley queue every request goes to.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on first use.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.add(req);
    }

    /**
     * With a "server" setting stored (e.g. "http://127.0.0.1:8080"), the "scheme://host[:port]"
     * part of url is replaced by it; path and query stay exactly as given. Without it url is
     * returned unchanged.
     */
    public static String url(String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(getInstance()).getString("server", null);
        if (server == null || server.isEmpty())
            return url;
        int start = url.indexOf("://");
        if (start < 0)
            return url;
        int slash = url.indexOf('/', start + 3);
        return server + (slash < 0 ? "" : url.substring(slash));
    }
}
