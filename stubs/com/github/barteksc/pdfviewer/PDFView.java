// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer, not served): PDFView.
// It renders nothing: load() reads the whole document from the source (here, on the calling
// thread), keeps its size and shows a one-line summary in place of the pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows only a text summary in place of rendered pages, built by Configurator.load() from the
 * stream's byte count and its first five bytes.
 */
public class PDFView extends RelativeLayout {
    private final TextView summary;
    private long loadedBytes = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        summary = new TextView(context);
        summary.setGravity(Gravity.CENTER);
        addView(summary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Bytes of the last document loaded, or -1 before any (stand-in, for tests). */
    public long getLoadedBytes() {
        return loadedBytes;
    }

    public class Configurator {
        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            byte[] head = new byte[5];
            long total = 0;
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = stream.read(buffer)) != -1; total += n) {
                    if (total < head.length) {
                        System.arraycopy(buffer, 0, head, (int) total, (int) Math.min(n, head.length - total));
                    }
                }
                stream.close();
            } catch (IOException e) {
                summary.setText("Cannot open the document");
                return;
            }
            loadedBytes = total;
            boolean pdf = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-");
            summary.setText(pdf ? "PDF document, " + total + " bytes" : "Not a PDF document");
        }
    }
}
