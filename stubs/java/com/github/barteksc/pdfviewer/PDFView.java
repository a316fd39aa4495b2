// Stand-in for barteksc's PDFView (not served here; a renderer is not rebuilt): load() logs the
// source, keeps it and shows it as text.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {
    private Object source;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The Uri or File last loaded, or null. */
    public Object getSource() {
        return source;
    }

    public class Configurator {
        private final Object configuredSource;

        private Configurator(Object source) {
            configuredSource = source;
        }

        public void load() {
            Log.d("PDFView", "load " + configuredSource);
            source = configuredSource;
            setText(String.valueOf(configuredSource));
        }
    }
}
