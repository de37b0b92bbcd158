/*
 * Shows the Recent screen and holds the list builder the Favorites screen also uses. onCreateView
 * marks the drawer entry, sets the title and copies the entries into parallel name and maker-id
 * arrays. partList turns those arrays into SimpleAdapter rows, looking up each maker's name in
 * NamesTable, and opens the tapped part through the activity.
 */
package com.jalriro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The parts opened lately, newest first, as Recent keeps them.
 */
public class RecentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        act.setDrawerSelection(R.id.nav_recent);
        act.setTitle("Recent");
        Recent recent = Recent.getInstance();
        String[] names = new String[recent.getCount()];
        int[] manufIds = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = recent.get(i).name;
            manufIds[i] = recent.get(i).manufId;
        }
        return partList(act, names, manufIds);
    }

    /**
     * A list of parts drawn as the search rows are, name over manufacturer; a tap opens the part.
     */
    static ListView partList(final MainActivity act, final String[] names, final int[] manufIds) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", names[i]);
            // getCompany returns null for an id not in the table; SimpleAdapter then shows that
            // row's company as empty text.
            row.put("company", NamesTable.getCompany(manufIds[i]));
            rows.add(row);
        }
        ListView listView = new ListView(act);
        // The key array and the view-id array pair up by position: "name" fills item_name, and
        // "company" fills item_company.
        listView.setAdapter(new SimpleAdapter(act, rows, R.layout.search_result_item,
                new String[] {"name", "company"}, new int[] {R.id.item_name, R.id.item_company}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds exactly one row per name, in order, so position indexes the
                // same arrays the rows were built from.
                act.switchToProduct(names[position], manufIds[position]);
            }
        });
        return listView;
    }
}
