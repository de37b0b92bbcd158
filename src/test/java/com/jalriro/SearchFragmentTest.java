/*
 * Robolectric tests of the search screen. When nothing matches, the query turns red and an empty
 * view shows. Parts already in Recent are drawn in the visited colour. The query is saved in
 * shared preferences and survives screen changes, and the ad banner and toolbar hide while the
 * query field is being edited.
 */
package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void prefixListsMatchingNamesInOrderWithTheirMakers() throws Exception {
        MainActivity act = App.start().get();
        // The query is typed in lower case yet matches upper-case names, so the prefix match
        // ignores case.
        ListView list = App.search(act, "lm3");
        // LM317 and LM358 each appear twice because two makers list them; rows 0 and 1 are the
        // Texas Instruments LM317, then the STMicroelectronics one.
        String[] expected = {"LM317", "LM317", "LM324", "LM339", "LM358", "LM358", "LM386", "LM393"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], App.row(list, i, R.id.item_name).getText().toString());
        assertEquals("Texas Instruments", App.row(list, 0, R.id.item_company).getText().toString());
        assertEquals("STMicroelectronics", App.row(list, 1, R.id.item_company).getText().toString());
    }

    @Test
    public void noMatchShowsEmptyViewAndRedQuery() throws Exception {
        MainActivity act = App.start().get();
        App.search(act, "XYZ");
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_empty).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.search_result).getVisibility());
        assertEquals(Color.RED, ((TextView) act.findViewById(R.id.edit_query)).getCurrentTextColor());
    }

    @Test
    public void partInRecentIsDrawnVisited() throws Exception {
        MainActivity act = App.start().get();
        // Puts an entry straight into the shared Recent instance, as if LM358 of maker 5 had been
        // opened.
        Recent.Entry seen = new Recent.Entry();
        seen.name = "LM358";
        seen.manufId = 5;
        Recent.getInstance().add(seen);
        ListView list = App.search(act, "LM358");
        int visited = act.getResources().getColor(R.color.colorVisitedProduct);
        // Row 0 belongs to maker 1 and keeps the normal colour while row 1 takes the visited one,
        // so a matching name alone does not mark a row.
        assertEquals(1, ((NamesTable.SearchResult) list.getItemAtPosition(0)).idCompany);
        assertTrue(visited != App.row(list, 0, R.id.item_name).getCurrentTextColor());
        assertEquals(visited, App.row(list, 1, R.id.item_name).getCurrentTextColor());
    }

    @Test
    public void queryIsKeptAndComesBackWithTheScreen() throws Exception {
        MainActivity act = App.start().get();
        App.search(act, "ne5");
        // The query is saved upper-cased, "ne5" becoming "NE5", under key query in the Datasheets
        // preferences.
        assertEquals("NE5", act.getSharedPreferences("Datasheets", 0).getString("query", null));
        // Leaving for Recent and coming back must restore both the text and its two results.
        App.choose(act, R.id.nav_recent);
        App.choose(act, R.id.nav_search);
        assertEquals("NE5", ((TextView) act.findViewById(R.id.edit_query)).getText().toString());
        assertEquals(2, ((ListView) act.findViewById(R.id.search_result)).getCount());
    }

    @Test
    public void touchingTheQueryHidesAdAndToolbarUntilBackFromKeyboardOrAScreenChange() throws Exception {
        MainActivity act = App.start().get();
        View query = act.findViewById(R.id.edit_query);
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN on the field is enough to hide the ad and the toolbar.
        query.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, act.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.toolbar).getVisibility());
        // Back released before the input method handles it brings both back.
        query.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, act.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.toolbar).getVisibility());
        query.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // After a second touch, switching to Favorites also brings them back.
        App.choose(act, R.id.nav_favorite);
        assertEquals(View.VISIBLE, act.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.toolbar).getVisibility());
    }
}
