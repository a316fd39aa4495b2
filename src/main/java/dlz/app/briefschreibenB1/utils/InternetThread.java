/*
 * Runs work on its own background thread, which the constructor starts, and exposes that thread's
 * state; subclasses put the work in run.
 */
package dlz.app.briefschreibenB1.utils;

import android.util.Log;

/**
 * Runs itself on a separate thread whose state can be queried.
 */
public class InternetThread implements Runnable {
    private final InternetThreadCore t;

    InternetThread() {
        t = new InternetThreadCore(this);
        t.start();
    }

    public Thread.State getState() {
        return t.getState();
    }

    @Override
    public void run() {
    }

    static class InternetThreadCore extends Thread {
        InternetThreadCore(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            try {
                // Calls the Runnable given to the constructor, so an exception from a subclass's
                // run is logged here instead of escaping the thread.
                super.run();
            } catch (Exception er) {
                Log.d("mal", er.toString());
            }
        }
    }
}
