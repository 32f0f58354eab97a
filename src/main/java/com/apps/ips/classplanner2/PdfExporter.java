/*
 * Turns the page in a WebView into a PDF file by driving the WebView's PrintDocumentAdapter
 * directly, with no print dialog. createPdf picks the paper and resolution and asks for a layout,
 * the layout callback calls writePdf, and writePdf opens the file and asks the adapter to write
 * every page into it. Each path through the code, failures included, ends in postResult, which
 * hands a path or a failure to the main thread.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Prints the page loaded in a WebView to a PDF file with the platform print API. The file is
 * new File(baseDir, relPath), e.g. relPath "/PDF/Weekly_Summary.pdf"; its folder is created.
 * The callback runs on the main thread.
 */
public class PdfExporter {

    public interface PdfExportCallback {
        void onSuccess(String path);

        void onFailure();
    }

    /**
     * baseDir and relPath are joined with new File, so a leading slash in relPath still resolves
     * under baseDir; landscape only rotates the chosen paper size.
     */
    public static void createPdf(Context context, WebView webView, File baseDir, String relPath,
                                 boolean landscape, final PdfExportCallback callback) {
        // One main-looper handler is made here and passed down, so every result, from any callback
        // path, is posted to the same queue.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final File file = new File(baseDir, relPath);
        // mkdirs creates any missing folders; its result is ignored, so a folder that cannot be
        // made only shows up later, when writePdf fails to open the file.
        file.getParentFile().mkdirs();

        // Letter paper in the US and Canada, A4 elsewhere
        String country = Locale.getDefault().getCountry();
        PrintAttributes.MediaSize mediaSize = (country.equals("US") || country.equals("CA"))
                ? PrintAttributes.MediaSize.NA_LETTER : PrintAttributes.MediaSize.ISO_A4;
        if (landscape) {
            mediaSize = mediaSize.asLandscape();
        }
        // Margins are zero and the resolution is 600 by 600 dpi, with "pdf" as both the
        // resolution's id and label.
        final PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        try {
            // The adapter is named after the file name alone, e.g. "Weekly_Summary.pdf"; a null
            // adapter is reported as failure at once.
            final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
            if (adapter == null) {
                postResult(mainHandler, callback, null);
                return;
            }
            adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    writePdf(adapter, file, mainHandler, callback);
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    postResult(mainHandler, callback, null);
                }

                @Override
                public void onLayoutCancelled() {
                    postResult(mainHandler, callback, null);
                }
            }, new Bundle());
        } catch (RuntimeException e) {
            // A runtime exception while creating the adapter or starting the layout is reported as
            // failure instead of being thrown to the caller.
            postResult(mainHandler, callback, null);
        }
    }

    /**
     * Runs only after layout finishes; the file is created or emptied and opened for reading and
     * writing, and a file that cannot be opened ends as failure before the adapter is asked to
     * write.
     */
    static void writePdf(PrintDocumentAdapter adapter, final File file, final Handler mainHandler,
                         final PdfExportCallback callback) {
        final ParcelFileDescriptor descriptor;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            postResult(mainHandler, callback, null);
            return;
        }
        // All pages are requested, and each of the three outcomes closes the descriptor before
        // posting, so the file handle is released whatever the result.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        close(descriptor);
                        // This is the only path that reports success, and it passes the absolute
                        // path of the written file.
                        postResult(mainHandler, callback, file.getAbsolutePath());
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        postResult(mainHandler, callback, null);
                    }

                    @Override
                    public void onWriteCancelled() {
                        close(descriptor);
                        postResult(mainHandler, callback, null);
                    }
                });
    }

    /**
     * A close error is swallowed, so it never changes the result that is posted.
     */
    static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }

    /** A null path reports failure. */
    static void postResult(Handler mainHandler, final PdfExportCallback callback, final String path) {
        // The callback runs later on the main thread rather than inside this call; path is final
        // so the posted Runnable can read it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    callback.onSuccess(path);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
