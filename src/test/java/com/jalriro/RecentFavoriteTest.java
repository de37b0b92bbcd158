package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentFavoriteTest {

    private static ListView showFromDrawer(MainActivity act, int navId) {
        App.choose(act, navId);
        return (ListView) App.screen(act).getView();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
                .getText().toString();
    }

    @Test
    public void recentListsOpenedPartsNewestFirstAndOpensOne() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "LM317", 2);
        App.choose(act, R.id.nav_search);
        App.open(act, "AD620", 6);
        ListView list = showFromDrawer(act, R.id.nav_recent);
        assertEquals("Recent", act.getTitle().toString());
        assertEquals(2, list.getCount());
        assertEquals("AD620", row(list, 0, R.id.item_name));
        assertEquals("Analog Devices", row(list, 0, R.id.item_company));
        assertEquals("LM317", row(list, 1, R.id.item_name));
        assertEquals("STMicroelectronics", row(list, 1, R.id.item_company));
        list.performItemClick(null, 1, 0);
        App.idle();
        assertEquals("LM317", act.getTitle().toString());
        assertTrue(App.screen(act) instanceof ProductFragment);
    }

    @Test
    public void favoritesListsStarredPartsInNameOrderAndOpensOne() throws Exception {
        MainActivity act = App.start().get();
        App.open(act, "TL072", 1);
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        App.choose(act, R.id.nav_search);
        App.open(act, "BC547B", 5);
        shadowOf(act).clickMenuItem(R.id.toggle_favorite);
        ListView list = showFromDrawer(act, R.id.nav_favorite);
        assertEquals("Favorites", act.getTitle().toString());
        assertEquals(2, list.getCount());
        assertEquals("BC547B", row(list, 0, R.id.item_name));
        assertEquals("TL072", row(list, 1, R.id.item_name));
        assertEquals("Texas Instruments", row(list, 1, R.id.item_company));
        list.performItemClick(null, 1, 0);
        App.idle();
        assertEquals("TL072", act.getTitle().toString());
    }
}
