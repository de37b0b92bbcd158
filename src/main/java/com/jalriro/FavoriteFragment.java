/*
 * Builds the Favorites screen. It marks the drawer entry and sets the title, then copies each
 * saved entry's name and maker id into two parallel arrays. It hands those arrays to the list
 * builder it shares with the Recent screen.
 */
package com.jalriro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The favorite parts in name order, as Favorite keeps them.
 */
public class FavoriteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        act.setDrawerSelection(R.id.nav_favorite);
        act.setTitle("Favorites");
        Favorite favorite = Favorite.getInstance();
        String[] names = new String[favorite.getCount()];
        int[] manufIds = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = favorite.get(i).name;
            manufIds[i] = favorite.get(i).manufId;
        }
        // Index i in names and manufIds is the same entry, so a tapped row opens the matching
        // part.
        return RecentFragment.partList(act, names, manufIds);
    }
}
