/*
 * Robolectric tests of a part page's datasheet buttons, found by view ids from 1000 up by document
 * index. One test creates a document's file by hand, checks that its button turns green and opens
 * a PDF viewer, then that a toast appears when no activity takes the intent. The other test starts
 * a download, delivers the file-written event by hand, and checks the marking and the opening on
 * completion.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.FileObserver;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatasheetTest {
    /**
     * The background color a button with a local file gets, compared as an ARGB int.
     */
    private static final int GREEN = 0x40008000;

    /** The button's marking, or null where it has none. */
    private static Integer mark(MainActivity act, int index) {
        // Buttons are looked up by id 1000 plus the document index.
        View button = act.findViewById(1000 + index);
        return button.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) button.getBackground()).getColor() : null;
    }

    private static File docFile(MainActivity act, String name, int manufId, int index) {
        // The path comes from the activity for the document's id, read from the cached product, so
        // the part must have been opened first.
        return act.getDocFile(ProductCache.getInstance().getProduct(name, manufId).documents[index].id);
    }

    private static void assertOpensPdf(Intent intent, File file) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(Uri.fromFile(file), intent.getData());
    }

    @Test
    public void localDatasheetIsMarkedAndOpensInAPdfViewer() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "STM32F103C8T6", 2);
        File pdf = docFile(act, "STM32F103C8T6", 2, 1);
        // Back leaves the page before the file exists, so the reopened page finds the file from
        // the start.
        act.onBackPressed();
        App.idle();
        assertTrue(pdf.createNewFile());
        App.open(act, "STM32F103C8T6", 2);
        // Document 0 has no file, so its button has no color background and mark returns null.
        assertNull(mark(act, 0));
        assertEquals(GREEN, (int) mark(act, 1));
        act.findViewById(1001).performClick();
        assertOpensPdf(shadowOf(act).getNextStartedActivity(), pdf);

        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // the app reports that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        act.findViewById(1001).performClick();
        assertEquals("No PDF reader found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingDatasheetIsDownloadedThenMarkedAndOpened() throws Exception {
        MainActivity act = App.start().get();
        ProductFragment page = App.open(act, "LM386", 1);
        act.findViewById(1000).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        File pdf = docFile(act, "LM386", 1, 0);
        assertEquals(Uri.fromFile(pdf),
                shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        // Nothing opens before the download completes.
        assertNull(shadowOf(act).getNextStartedActivity());

        // The download manager writes the file; Robolectric's FileObserver reports no
        // CLOSE_WRITE, so the page's observer gets the event as the device would send it.
        assertTrue(pdf.createNewFile());
        // The observer is read through reflection, so renaming the page's fob field breaks this
        // test.
        FileObserver observer = ReflectionHelpers.getField(page, "fob");
        observer.onEvent(FileObserver.CLOSE_WRITE, pdf.getName());
        assertEquals(GREEN, (int) mark(act, 0));
        // The broadcast carries id 0, the same index used to read the request back through
        // getRequest(0).
        act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        App.idle();
        assertOpensPdf(shadowOf(act).getNextStartedActivity(), pdf);

        // An event still on its way when the page is gone is dropped.
        act.onBackPressed();
        App.idle();
        // No assertion follows: the test passes as long as this late event does not throw.
        observer.onEvent(FileObserver.CLOSE_WRITE, pdf.getName());
    }
}
