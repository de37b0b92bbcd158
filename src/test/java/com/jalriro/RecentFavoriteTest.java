/*
 * Robolectric tests that start MainActivity, open two parts through the App helper and then check
 * the Recent and Favorites screens reached from the navigation drawer. Each test checks row order,
 * part names and makers, and that clicking a row shows that part with its name as the activity
 * title.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentFavoriteTest {

    /**
     * Casts the chosen screen's root view to ListView, so this throws ClassCastException if the
     * drawer item shows anything else.
     */
    private static ListView showFromDrawer(MainActivity act, int navId) {
        App.choose(act, navId);
        return (ListView) App.screen(act).getView();
    }

    @Test
    public void recentListsOpenedPartsNewestFirstAndOpensOne() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "LM317", 2);
        // The first open leaves a product screen in front, so the search screen is chosen again
        // before the second part is opened.
        App.choose(act, R.id.nav_search);
        App.open(act, "AD620", 6);
        ListView list = showFromDrawer(act, R.id.nav_recent);
        assertEquals("Recent", act.getTitle().toString());
        assertEquals(2, list.getCount());
        // AD620 was opened last, so newest first puts it in row 0 and LM317 in row 1.
        assertEquals("AD620", App.row(list, 0, R.id.item_name).getText().toString());
        assertEquals("Analog Devices", App.row(list, 0, R.id.item_company).getText().toString());
        assertEquals("LM317", App.row(list, 1, R.id.item_name).getText().toString());
        assertEquals("STMicroelectronics", App.row(list, 1, R.id.item_company).getText().toString());
        // Position 1 is the older LM317 row; the click passes no view and id 0.
        list.performItemClick(null, 1, 0);
        App.idle();
        assertEquals("LM317", act.getTitle().toString());
        assertTrue(App.screen(act) instanceof ProductFragment);
    }

    @Test
    public void favoritesListsStarredPartsInNameOrderAndOpensOne() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "TL072", 1);
        // Stars the part on screen through its options menu item.
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        App.choose(act, R.id.nav_search);
        App.open(act, "BC547B", 5);
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        ListView list = showFromDrawer(act, R.id.nav_favorite);
        assertEquals("Favorites", act.getTitle().toString());
        assertEquals(2, list.getCount());
        // BC547B comes first by name although TL072 was starred first.
        assertEquals("BC547B", App.row(list, 0, R.id.item_name).getText().toString());
        assertEquals("TL072", App.row(list, 1, R.id.item_name).getText().toString());
        assertEquals("Texas Instruments", App.row(list, 1, R.id.item_company).getText().toString());
        list.performItemClick(null, 1, 0);
        App.idle();
        assertEquals("TL072", act.getTitle().toString());
    }
}
