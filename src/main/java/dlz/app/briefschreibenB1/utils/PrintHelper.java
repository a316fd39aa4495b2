/*
 * Sends content to the Android print framework in three forms. A view is drawn into a bitmap and
 * passed on to printBitmap, and a bitmap is printed scaled to fit the page. A PDF file path is
 * wrapped in a document adapter and handed to the system print manager. Each method catches and
 * logs any exception, so a failed print returns quietly to the caller.
 */
package dlz.app.briefschreibenB1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;

import dlz.app.briefschreibenB1.adapters.PdfDocumentAdapter;

public class PrintHelper {
    public static void printView(Context context, String jobName, View view) {
        try {
            // The bitmap takes the view's current size, so a view not yet laid out (width or
            // height 0) makes createBitmap throw, and that is only logged.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            printBitmap(context, jobName, bitmap);
        } catch (Exception er) {
            Log.d("mal", "PrintHelper.printView " + er.toString());
        }
    }

    public static void printBitmap(Context context, String jobName, Bitmap bitmap) {
        try {
            androidx.print.PrintHelper photoPrinter = new androidx.print.PrintHelper(context);
            photoPrinter.setScaleMode(androidx.print.PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap(jobName, bitmap);
        } catch (Exception er) {
            Log.d("mal", "PrintHelper.printBitmap " + er.toString());
        }
    }

    public static void printPDF(Context context, String jobName, String path) {
        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter =
                    new PdfDocumentAdapter(path);
            if (printManager != null)
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        } catch (Exception er) {
            Log.d("mal", "PrintHelper.printPDF " + er.toString());
        }
    }
}
