package dlz.app.briefschreibenB1.utils;

import android.content.Context;

/**
 * Where the app keeps its files.
 */
public class DataController {
    /**
     * The app folder, parent of the files directory, so "files/x.pdf" under it is
     * getFilesDir()/x.pdf.
     */
    public static String getFolderPath(Context context) {
        return context.getFilesDir().getParent();
    }
}
