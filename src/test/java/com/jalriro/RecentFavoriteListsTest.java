/*
 * Unit tests of the saved Recent and Favorite lists. Each test fills a list, calls init again to
 * read it back from storage, and checks order, the size limit, duplicates, and that the maker id
 * tells equal names apart. Some names hold '|', which checks that such a name survives the round
 * trip.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentFavoriteListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recentMovesAReopenedPartToTheFrontKeepsAHundredAndSurvivesInit() {
        Recent.init(context);
        // Adds 101 entries, P|0 to P|100, with maker id i % 2, so even numbers get maker 0 and odd
        // numbers maker 1.
        for (int i = 0; i < 101; i++) {
            Recent.Entry e = new Recent.Entry();
            e.name = "P|" + i;
            e.manufId = i % 2;
            Recent.getInstance().add(e);
        }
        Recent.Entry again = new Recent.Entry();
        again.name = "P|50";
        again.manufId = 0;
        // Re-adding P|50 with the same maker moves it to the front instead of adding a copy.
        Recent.getInstance().add(again);
        Recent.init(context);
        Recent recent = Recent.getInstance();
        // Of the 101 distinct parts only the newest 100 remain, so the oldest, P|0, is dropped,
        // and P|100 comes right after P|50.
        assertEquals(100, recent.getCount());
        assertEquals("P|50", recent.get(0).name);
        assertEquals("P|100", recent.get(1).name);
        assertEquals(0, recent.get(1).manufId);
        assertFalse(recent.contains("P|0", 0));
        assertTrue(recent.contains("P|1", 1));
        // P|1 is kept only under maker 1; the same name with maker 0 is a different part.
        assertFalse(recent.contains("P|1", 0));
    }

    @Test
    public void favoritesStaySortedTellMakersApartAndSurviveInit() {
        Favorite.init(context);
        // The first name is toggled on by maker 1 and later off again, its maker-2 entry stays,
        // and LM358 is toggled off after the loop. That leaves three entries, which must come back
        // in name order.
        String[][] parts = {{"NE555", "1"}, {"AD620", "6"}, {"NE555", "2"}, {"LM358", "1"},
                {"X|Y", "7"}, {"NE555", "1"}};
        for (String[] p : parts) {
            Favorite.Entry e = new Favorite.Entry();
            e.name = p[0];
            e.manufId = Integer.parseInt(p[1]);
            Favorite.getInstance().toggle(e);
        }
        Favorite.Entry lm358 = new Favorite.Entry();
        lm358.name = "LM358";
        lm358.manufId = 1;
        Favorite.getInstance().toggle(lm358);
        // init reads the saved list again, so the checks below test what was written.
        Favorite.init(context);
        Favorite favorite = Favorite.getInstance();
        assertEquals(3, favorite.getCount());
        assertEquals("AD620", favorite.get(0).name);
        assertEquals("NE555", favorite.get(1).name);
        assertEquals("X|Y", favorite.get(2).name);
        assertTrue(favorite.contains("NE555", 2));
        assertFalse(favorite.contains("NE555", 1));
        assertTrue(favorite.contains("X|Y", 7));
        assertFalse(favorite.contains("LM358", 1));
    }
}
