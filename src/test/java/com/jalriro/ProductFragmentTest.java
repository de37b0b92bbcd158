/*
 * Robolectric tests of the part page, reached through a search. They cover the fetch with its
 * loading dialog and the fields the page fills. They also cover what happens without network, on
 * cancel, for a part the server lacks and after recreation, plus the star and share actions. Each
 * test starts its own activity, and the local server answers the fetches.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    private static String text(MainActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAResultFetchesThePartAndShowsItsPage() throws Exception {
        MainActivity act = App.start().get();
        // tap only starts the fetch: the dialog is already up, and the page appears after idle
        // delivers the result.
        App.tap(act, "LM358", 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading LM358", shadowOf(loading).getTitle());
        App.idle();
        assertFalse(loading.isShowing());
        assertTrue(App.screen(act) instanceof ProductFragment);
        assertEquals("LM358", text(act, R.id.part_number));
        assertEquals("Texas Instruments", text(act, R.id.manufacturer));
        // Descriptions are joined with a blank line between them.
        assertEquals("Dual operational amplifier\n\n"
                + "Also sold under other suffixes for package and temperature range.",
                text(act, R.id.product_description));
        // Parameter names use view ids 100 plus the row index and values use 200 plus the row
        // index, so 202 is the third row's value.
        assertEquals("Channels", text(act, 100));
        assertEquals("2", text(act, 200));
        assertEquals("0.7 MHz", text(act, 202));
        assertEquals(2, ((LinearLayout) act.findViewById(R.id.datasheets)).getChildCount());
        assertEquals(View.GONE, act.findViewById(R.id.no_datasheets).getVisibility());
        // Opening a part adds it to Recent.
        assertTrue(Recent.getInstance().contains("LM358", 1));
    }

    @Test
    public void partWithoutDescriptionsOrDatasheetsSaysSo() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "74HC00", 3);
        // An empty description list shows "(none)". With no documents the datasheet list is hidden
        // and its placeholder is shown.
        assertEquals("(none)", text(act, R.id.product_description));
        assertEquals(View.VISIBLE, act.findViewById(R.id.no_datasheets).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.datasheets).getVisibility());
    }

    @Test
    public void cachedPartOpensWithoutNetworkAndUncachedOneSaysNoConnection() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "NE555", 2);
        act.onBackPressed();
        App.idle();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The part from maker 2 is now cached, so it opens without a fetch. The same name from
        // maker 1 is not cached, so it only gets the toast and the screen stays on Search.
        App.open(act, "NE555", 2);
        assertEquals("NE555", text(act, R.id.part_number));
        act.onBackPressed();
        App.idle();
        App.tap(act, "NE555", 1);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(App.screen(act) instanceof SearchFragment);
    }

    @Test
    public void backOnTheLoadingDialogCancelsTheFetch() throws Exception {
        MainActivity act = App.start().get();
        App.tap(act, "LM317", 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back on the dialog cancels the fetch before its result is delivered, so after idle no
        // page has opened.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        App.idle();
        assertFalse(loading.isShowing());
        assertTrue(App.screen(act) instanceof SearchFragment);
    }

    @Test
    public void partTheServerLacksOnlyClosesTheDialog() throws Exception {
        MainActivity act = App.start().get();
        App.tap(act, "TL431", 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        App.idle();
        assertFalse(loading.isShowing());
        assertTrue(App.screen(act) instanceof SearchFragment);
        // The failed fetch stores nothing, so getProduct finds the part neither in memory nor in a
        // file and returns null.
        assertNull(ProductCache.getInstance().getProduct("TL431", 1));
    }

    @Test
    public void openPageComesBackAfterRecreationEvenWithItsPartGoneFromTheCache() throws Exception {
        ActivityController<MainActivity> controller = App.start();
        App.open(controller.get(), "ATMEGA328P", 4);
        // recreate destroys and rebuilds the activity, so controller.get() must be called again
        // after each recreate to reach the new instance.
        controller.recreate();
        App.idle();
        assertTrue(App.screen(controller.get()) instanceof ProductFragment);
        assertEquals("ATMEGA328P", text(controller.get(), R.id.part_number));

        // With every cached file deleted, the next recreation has no product to show. The page
        // still comes back with the title Product, and the star and share items do nothing.
        for (File file : new File(controller.get().getCacheDir(), "products").listFiles())
            assertTrue(file.delete());
        controller.recreate();
        App.idle();
        MainActivity act = controller.get();
        assertEquals("Product", act.getTitle().toString());
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        shadowOf(act).clickMenuItem(R.id.share);
        App.idle();
        assertEquals(0, Favorite.getInstance().getCount());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void starTogglesFavoriteAndItsIcon() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "L298N", 2);
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        App.idle();
        assertTrue(Favorite.getInstance().contains("L298N", 2));
        // The icon is identified by the resource it was created from, read through its shadow
        // drawable.
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(
                toolbar.getMenu().findItem(R.id.toggle_favorite).getIcon()).getCreatedFromResId());
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        App.idle();
        assertFalse(Favorite.getInstance().contains("L298N", 2));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(
                toolbar.getMenu().findItem(R.id.toggle_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareSendsThePartsTextAsPlainText() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "PCF8574", 3);
        shadowOf(act).clickMenuItem(R.id.share);
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The text is the part name, its maker in brackets and its one datasheet link, as
        // getShareText builds it.
        assertEquals("PCF8574 (NXP Semiconductors)\nhttp://www.parts-server.example/ds/1030.pdf",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
