package dlz.app.briefschreibenB1.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import dlz.app.briefschreibenB1.app.AppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OnPost should run only if internet is FALSE
 */
public class IsInternetActive {
    private static final int TIMEOUT = 15000;

    private View.OnClickListener onPost;
    private Context context;
    // Set by the first outcome, the request's or the timeout's; a later one is dropped.
    private final AtomicBoolean reported = new AtomicBoolean();

    public IsInternetActive(View.OnClickListener onPost, Context context) {
        this.onPost = onPost;
        this.context = context;
        execute();
    }

    /**
     * Requests a known resource; if the request is still running after the timeout, it counts as no internet.
     */
    private void execute() {
        // Any failure, including a non-200 code, leaves status at "Fail", and onPostExecute then
        // fires the callback.
        InternetThread thread = new InternetThread() {
            @Override
            public void run() {
                String status = "Fail";
                try {
                    String urlString = AppController.url("https://4.bp.blogspot.com/-O6P8EWo53ZI/Xtdz2QXFvFI/AAAAAAAAATM/uy6z5vk1s8Y8JdumsI9o1vW5G9lmKRlmwCK4BGAYYCw/s1600/10.png");
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    // No request body: with output on, the check would go out as a POST.
                    conn.setDoOutput(false);
                    Log.d("mal", "request: " + url.toString());
                    int code = conn.getResponseCode();
                    Log.d("mal", conn.getResponseMessage());
                    Log.d("mal", "code=" + code);
                    conn.disconnect();
                    if (code == 200)
                        status = "Success";
                } catch (Exception er) {
                    Log.d("mal", er.toString());
                }
                onPostExecute(status);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());

        // After 15 s, a thread still RUNNABLE counts as offline. A thread that is blocked or
        // waiting is not caught here. A request that ends after this reports nothing more.
        handler.postDelayed(() -> {
            Log.d("mal", "state=" + thread.getState());
            if (thread.getState() == Thread.State.RUNNABLE)
                onPostExecute(null);
        }, TIMEOUT);
    }

    /**
     * @param status see execute()
     */
    private void onPostExecute(String status) {
        Log.d("mal", "onPostExecute " + status);
        if (reported.getAndSet(true))
            return;
        // The callback runs only when the check did not succeed. A null status means timeout.
        if (status == null || !status.equals("Success"))
            if (onPost != null) {
                // context must be an Activity when it is not null, or this cast throws.
                if (context != null)
                    ((Activity) context).runOnUiThread(() -> onPost.onClick(null));
                else
                    onPost.onClick(null);
            }
    }
}
