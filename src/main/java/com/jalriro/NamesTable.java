/*
 * Loads the part-name table once per process from an asset, sorted by name, and serves prefix
 * searches over it. init runs load on a background task; load fills the sorted list and the
 * company map, then opens the latch. A SearchTask started at any time waits on that latch before
 * it reads names, so a search typed during loading still completes. Results reach the caller's
 * ResultList one at a time on the main thread, and then the query's onFinished runs.
 */
package com.jalriro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide table of all part names with their manufacturers, read from the asset names.txt.
 * Each line of the asset is "NAME|companyId|company name".
 */
public class NamesTable {
    private static final String ASSET_NAME = "names.txt";
    // Opened once the first load has finished, so a search started earlier waits for it.
    private static final CountDownLatch loaded = new CountDownLatch(1);
    // Sorted by name; written once, before loaded opens.
    private static ArrayList<SearchResult> names;
    /**
     * Maps company id to company name; a later line with the same id overwrites the earlier name.
     * It is a concurrent map, so getCompany may read it from the main thread while load is still
     * filling it.
     */
    private static final ConcurrentHashMap<Integer, String> companies = new ConcurrentHashMap<>();

    /**
     * Loads the table off the main thread, unless an earlier call has, then runs onLoaded on the
     * main thread.
     */
    public static void init(final Context context, final Runnable onLoaded) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                load(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onLoaded.run();
            }
        }.execute();
    }

    /**
     * The lock and the null check together mean that overlapping init calls read the asset only
     * once. A second call waits for the first, returns at once, and still gets its onLoaded
     * callback.
     */
    private static synchronized void load(Context context) {
        if (names != null)
            return;
        ArrayList<SearchResult> list = new ArrayList<>();
        try {
            BufferedReader rdr = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(ASSET_NAME), "UTF-8"));
            String line;
            while ((line = rdr.readLine()) != null) {
                // Lines are trimmed, and any line that does not split into exactly three fields is
                // skipped. split drops trailing empty strings, so "A|1|" gives two fields and is
                // skipped too.
                String[] items = line.trim().split("\\|");
                if (items.length == 3) {
                    int idCompany = Integer.parseInt(items[1]);
                    list.add(new SearchResult(items[0], idCompany));
                    companies.put(idCompany, items[2]);
                }
            }
            rdr.close();
        } catch (IOException e) {
            // On a read error the lines read so far are still sorted and published, and the latch
            // still opens, so waiting searches run over a partial or empty table.
            Log.e("NamesTable", "cannot read " + ASSET_NAME, e);
        }
        // String.compareTo compares UTF-16 code units, so case matters and "a" sorts after "Z".
        // firstAtLeast and the prefix scan rely on this same order.
        Collections.sort(list, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult a, SearchResult b) {
                return a.name.compareTo(b.name);
            }
        });
        // names is assigned before countDown, so a search that gets past await always sees the
        // finished list.
        names = list;
        loaded.countDown();
    }

    /**
     * Returns the manufacturer's name, or null for an id the table does not hold.
     */
    public static String getCompany(int id) {
        return companies.get(id);
    }

    public static class SearchResult {
        public final String name;
        public final int idCompany;

        public SearchResult(String name, int idCompany) {
            this.name = name;
            this.idCompany = idCompany;
        }
    }

    /**
     * One search's text; onFinished runs on the main thread when its search has handed on every
     * result, and not if it was cancelled.
     */
    public static class Query {
        public final String text;
        private final Runnable onFinished;

        public Query(String text, Runnable onFinished) {
            this.text = text;
            this.onFinished = onFinished;
        }
    }

    public interface ResultList {
        void addResult(Query query, SearchResult result);
    }

    /**
     * Finds the names that start with the query's text and hands them, in name order, to the
     * result list on the main thread.
     */
    public static class SearchTask extends AsyncTask<Query, SearchResult, Query> {
        private final ResultList resultList;
        private Query query;

        public SearchTask(ResultList resultList) {
            this.resultList = resultList;
        }

        @Override
        protected Query doInBackground(Query... params) {
            // Only the first Query is used. It is kept in a field so onProgressUpdate can tag each
            // result with it.
            query = params[0];
            try {
                loaded.await();
            } catch (InterruptedException e) {
                // An interrupted wait returns with no results; onPostExecute then still runs
                // onFinished unless the task was cancelled.
                return query;
            }
            int i = firstAtLeast(query.text);
            // All names with the prefix sit together, starting at firstAtLeast's index, so the
            // scan stops at the first name without it. Example: names [AB, ABC, AC] with text AB
            // give index 0; AB and ABC are published, and the scan stops at AC. Empty text matches
            // every name.
            while (i < names.size() && !isCancelled() && names.get(i).name.startsWith(query.text)) {
                publishProgress(names.get(i));
                i++;
            }
            return query;
        }

        /**
         * Binary search: the index of the first name not less than text, or the size.
         */
        private static int firstAtLeast(String text) {
            int lo = 0;
            int hi = names.size();
            while (lo < hi) {
                // The unsigned shift keeps the midpoint right even if lo + hi overflows an int.
                int mid = (lo + hi) >>> 1;
                // Example: names [A, B, D] with text C. mid 1 (B < C) sets lo to 2; mid 2 (D not
                // less than C) sets hi to 2; the result is 2.
                if (names.get(mid).name.compareTo(text) < 0)
                    lo = mid + 1;
                else
                    hi = mid;
            }
            return lo;
        }

        @Override
        protected void onProgressUpdate(SearchResult... results) {
            for (SearchResult result : results)
                resultList.addResult(query, result);
        }

        @Override
        protected void onPostExecute(Query result) {
            result.onFinished.run();
        }
    }
}
