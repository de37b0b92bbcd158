/*
 * Searches product names live as the user types and lists the matches in a custom adapter. Each
 * text change saves the query in shared preferences, cancels the previous background search and
 * starts a new one. Results are accepted only from the newest query, and at most 1000 are kept.
 * The adapter's contents and the list's scroll state are saved separately: the adapter through the
 * instance-state bundle and the scroll position in a field between view rebuilds. Tapping a result
 * switches the activity to that product.
 */
package com.jalriro;

import android.app.Activity;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchFragment extends Fragment {

    /**
     * Identity of the current query; results handed back for any other query object are ignored.
     */
    private NamesTable.Query lastQuery = null;
    private NamesTable.SearchTask lastSearchTask = null;
    /**
     * Kept across view rebuilds, so returning to the fragment shows the old results without
     * searching again.
     */
    SearchAdapter adapter;
    // This is the view created in onCreateView().
    View contentView;
    // List view scroll state, saved in onDestroyView() and restored in onCreateView().
    Parcelable listState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Any other item returns false, so the activity or other fragments can handle it.
            case R.id.search_contains:
                searchContains();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity act = (MainActivity) getActivity();
        act.invalidateOptionsMenu();
        act.setDrawerSelection(R.id.nav_search);
        act.setTitle("Search");
        View view = inflater.inflate(R.layout.search, null);
        SpecialEditText query = (SpecialEditText) view.findViewById(R.id.edit_query);
        query.setActivity(act);
        // Restores the last query text; it is set before the watcher is attached, so restoring it
        // does not start a search.
        String qs = act.getSP().getString("query", null);
        if (qs != null && !qs.equals(query.getText().toString()))
            query.setText(qs);

        if (adapter == null)
            adapter = new SearchAdapter();
        // A saved bundle replaces the adapter's contents with the names and manufIds written by
        // saveState.
        if (savedInstanceState != null)
            adapter.restoreState(savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.search_result);
        listView.setAdapter(adapter);
        listView.setSaveEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nameClicked((NamesTable.SearchResult) adapter.getItem(position));
            }
        });
        // Reapplies the scroll position saved in onDestroyView when the fragment comes back from
        // the back stack.
        if (listState != null)
            listView.onRestoreInstanceState(listState);
        contentView = view;

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the search when the box holds exactly the stored query; otherwise it
                // searches the upper-cased text, which newText then stores.
                String qs = act.getSP().getString("query", null);
                if (contentView != null && (qs == null || !qs.equals(query.getText().toString())))
                    newText(query.getText().toString().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        query.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("SearchFragment", "Touch event");
                // Touching the query box hides the ad, and returning false lets the edit text
                // still handle the touch.
                act.hideAd();
                return false;
            }
        });

        // With an empty adapter, such as on first creation, the current text is searched once so
        // results appear without typing.
        if (adapter.getCount() == 0)
            newText(query.getText().toString());

        return view;
    }

    @Override
    public void onDestroyView() {
        // contentView is the view from onCreateView, so its list can still be reached here to save
        // the scroll state.
        listState = ((ListView) contentView.findViewById(R.id.search_result)).onSaveInstanceState();
        super.onDestroyView();
    }

    private void newText(String text) {
        MainActivity act = (MainActivity) getActivity();
        // commit writes synchronously, so the stored query is up to date before the watcher next
        // compares against it.
        act.getSP().edit().putString("query", text).commit();
        EditText queryBox = (EditText) contentView.findViewById(R.id.edit_query);
        queryBox.setTextColor(Color.DKGRAY);
        // Stops the older search so its results stop arriving after the list is cleared.
        if (lastSearchTask != null)
            lastSearchTask.cancel(true);
        // The runnable shows the empty message, hides the list and turns the text red, but only if
        // the adapter has no results when it runs.
        lastQuery = new NamesTable.Query(text, new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0) {
                    contentView.findViewById(R.id.search_empty).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.search_result).setVisibility(View.GONE);
                    EditText edit = (EditText) contentView.findViewById(R.id.edit_query);
                    edit.setTextColor(Color.RED);
                }
            }
        });
        // Reset to the list view and plain color; the runnable above may switch back to the empty
        // state.
        contentView.findViewById(R.id.search_empty).setVisibility(View.GONE);
        contentView.findViewById(R.id.search_result).setVisibility(View.VISIBLE);
        adapter.clear();
        // Empty text clears the results and starts no search.
        if (text.length() != 0) {
            NamesTable.ResultList rlist = new NamesTable.ResultList() {
                @Override
                public void addResult(NamesTable.Query query, NamesTable.SearchResult result) {
                    // Compares identity, so a late result from a replaced query is dropped even if
                    // its text is the same.
                    if (lastQuery == query) {
                        // Once 1000 results are held, further ones cancel the running search
                        // instead of growing the list.
                        if (adapter.getCount() < 1000)
                            adapter.add(result);
                        else
                            lastSearchTask.cancel(true);
                    }
                }
            };
            lastSearchTask = new NamesTable.SearchTask(rlist);
            lastSearchTask.execute(lastQuery);
        }
    }

    private void searchContains() {
    }

    private void showProduct(Product prod) {
        Activity act = getActivity();
        if (act instanceof MainActivity)
            ((MainActivity) act).switchToProduct(prod);
    }

    /**
     * The tapped result carries the name and company id needed to look up the product.
     */
    private void nameClicked(NamesTable.SearchResult item) {
        ((MainActivity) getActivity()).switchToProduct(item.name, item.idCompany);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter may not exist yet if the state is saved before onCreateView has run.
        if (adapter != null)
            adapter.saveState(outState);
    }

    /**
     * A hand-written ListAdapter with a single row type; every change tells each registered
     * observer so the ListView redraws.
     */
    private class SearchAdapter implements ListAdapter {
        private final HashSet<DataSetObserver> observers = new HashSet<DataSetObserver>();
        private ArrayList<NamesTable.SearchResult> list = new ArrayList<NamesTable.SearchResult>();

        public void clear() {
            list.clear();
            for (DataSetObserver o : observers)
                o.onChanged();
        }

        public void add(NamesTable.SearchResult result) {
            list.add(result);
            for (DataSetObserver o : observers)
                o.onChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the result's hashCode.
            return list.get(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused, and both text fields are always overwritten, so no old
            // values remain.
            if (convertView != null)
                view = convertView;
            else
                view = View.inflate(parent.getContext(), R.layout.search_result_item, null);
            TextView tvName = (TextView) view.findViewById(R.id.item_name);
            TextView tvCompany = (TextView) view.findViewById(R.id.item_company);

            NamesTable.SearchResult item = list.get(position);
            tvName.setText(item.name);
            tvCompany.setText(NamesTable.getCompany(item.idCompany));
            // Products already in the recent list are drawn in the visited color, otherwise in the
            // standard dark text color.
            boolean visited = Recent.getInstance().contains(item.name, item.idCompany);
            int color = parent.getContext().getResources().
                    getColor(visited ? R.color.colorVisitedProduct : android.R.color.primary_text_light);
            tvName.setTextColor(color);

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return list.isEmpty();
        }

        public void restoreState(Bundle savedInstanceState) {
            // The two arrays are read as pairs by index, as saveState writes them; if either is
            // missing the list is left empty.
            String[] names = savedInstanceState.getStringArray("SearchAdapter.names");
            int[] manufIds = savedInstanceState.getIntArray("SearchAdapter.manufIds");
            list.clear();
            if (names != null && manufIds != null)
                for (int i = 0; i < names.length; i++) {
                    NamesTable.SearchResult sr = new NamesTable.SearchResult(names[i], manufIds[i]);
                    list.add(sr);
                }
        }

        /**
         * Stores name and company id at the same index in two parallel arrays, because results are
         * rebuilt from just these fields.
         */
        public void saveState(Bundle outState) {
            int n = list.size();
            String[] names = new String[n];
            int[] manufIds = new int[n];
            for (int i = 0; i < n; i++) {
                NamesTable.SearchResult sr = list.get(i);
                names[i] = sr.name;
                manufIds[i] = sr.idCompany;
            }
            outState.putStringArray("SearchAdapter.names", names);
            outState.putIntArray("SearchAdapter.manufIds", manufIds);
        }
    }
}
