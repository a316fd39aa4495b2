/*
 * A print adapter that sends the bytes of the PDF at the given path straight to the print
 * framework. onLayout reports a single document named after the file, with an unknown page count.
 * onWrite then copies the file byte for byte into the destination the framework supplies.
 */
package dlz.app.briefschreibenB1.adapters;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a PDF file as it is to a print job.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {
    /**
     * File system path of the PDF; it is only read, during onWrite, so a missing file fails only
     * the write.
     */
    private final String path;

    public PdfDocumentAdapter(String path) {
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A layout cancelled before it starts reports cancellation and builds no document info.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The print job's document name is the file's last path segment, and the page count is
        // left unknown because the PDF is never parsed.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // true tells the framework the layout changed, so it asks for a write afterwards.
        callback.onLayoutFinished(info, true);
    }

    /**
     * Copies the file into the destination; a missing or unreadable file fails the write.
     */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            while ((size = in.read(buffer)) > 0)
                out.write(buffer, 0, size);
            // The whole file is always written, whatever pages were requested, so ALL_PAGES is
            // reported.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception er) {
            Log.d("mal", er.toString());
            callback.onWriteFailed(er.toString());
        }
    }
}
