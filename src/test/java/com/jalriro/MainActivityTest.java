/*
 * Robolectric tests of the activity's shell. They cover the loading dialog that stays until the
 * name table is read, the toolbar title, the ad, the drawer and its checked entry, and how Back
 * steps through drawer, back stack and exit. checked scans the drawer menu for the entry the
 * activity marked.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarDrawerAndSearchOnceNamesAreLoaded() throws Exception {
        MainActivity act = App.start().get();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(loading).getTitle());
        // idle runs the load's onLoaded on the main looper, and that closes the dialog.
        App.idle();
        assertFalse(loading.isShowing());
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        assertEquals("Search", toolbar.getTitle());
        assertNotNull(act.findViewById(R.id.drawer_layout));
        assertEquals(View.VISIBLE, act.findViewById(R.id.adView).getVisibility());
        NavigationView nav = act.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_search).isChecked());
        assertTrue(App.screen(act) instanceof SearchFragment);
    }

    private static int checked(MainActivity act) {
        Menu menu = ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isChecked())
                return menu.getItem(i).getItemId();
        // 0 means no entry is checked, since Android resource ids are never 0.
        return 0;
    }

    @Test
    public void drawerSwitchesScreensAndItsCheckedEntryFollows() throws Exception {
        MainActivity act = App.start().get();
        App.choose(act, R.id.nav_recent);
        assertTrue(App.screen(act) instanceof RecentFragment);
        assertEquals(R.id.nav_recent, checked(act));
        App.choose(act, R.id.nav_favorite);
        assertTrue(App.screen(act) instanceof FavoriteFragment);
        assertEquals(R.id.nav_favorite, checked(act));
        App.choose(act, R.id.nav_search);
        App.open(act, "ADXL345", 6);
        // On a product page the checked entry is nav_uncheck, which is hidden, so no visible entry
        // looks selected.
        assertEquals(R.id.nav_uncheck, checked(act));
        assertFalse(((NavigationView) act.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_uncheck).isVisible());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackAScreenThenLeaves() throws Exception {
        MainActivity act = App.start().get();
        App.choose(act, R.id.nav_recent);
        // Choosing the same entry twice still adds a screen each time, giving a back stack of 2.
        App.choose(act, R.id.nav_recent);
        assertEquals(2, act.getFragmentManager().getBackStackEntryCount());
        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back only closes the drawer and leaves the screen as it was.
        act.onBackPressed();
        // 20 steps of 50 ms give the slide a full second to settle.
        for (int frame = 0; frame < 20; frame++) { // Robolectric draws no frames: step the slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(App.screen(act) instanceof RecentFragment);
        act.onBackPressed();
        App.idle();
        // Popping the last entry returns to Search and moves the check back to the Search entry.
        assertTrue(App.screen(act) instanceof SearchFragment);
        assertEquals(R.id.nav_search, checked(act));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        // With an empty back stack, Back finishes the activity.
        assertTrue(act.isFinishing());
    }
}
