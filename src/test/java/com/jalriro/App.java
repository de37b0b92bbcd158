/*
 * A test helper that boots the activity under Robolectric and drives it as a user would. start
 * brings up the local HTTP server once per JVM and points the standard HTTP proxy properties at
 * it, so the app's plain-HTTP requests reach it. The other helpers pick drawer entries, type
 * queries, tap results and open part pages. Each helper calls idle to run queued main-looper work,
 * so callbacks have landed before the test checks anything.
 */
package com.jalriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import partsserver.PartsServer;

/**
 * Starts the app as the launcher does, with the parts-server stand-in behind the JVM's HTTP proxy
 * and each AsyncTask's background work run in place (its results still wait for the main looper).
 */
class App {
    private static HttpServer server;

    static ActivityController<MainActivity> start() throws Exception {
        // The server is static and starts on port 0, so the OS picks a free port, and later tests
        // in the same JVM reuse the server.
        if (server == null)
            server = PartsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The executor is set before setup, so any background task queued while the activity
        // starts also runs in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity act) {
        return act.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks the drawer entry. */
    static void choose(MainActivity act, int navId) {
        NavigationView nav = act.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navId, 0);
        idle();
    }

    /** The view of that id in the list's row, as the list's adapter draws it. */
    static TextView row(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** Types the text into the Search screen's query box. */
    static ListView search(MainActivity act, String text) {
        SpecialEditText query = act.findViewById(R.id.edit_query);
        query.setText(text);
        // Search results are posted to the main looper, so idle runs before the list is read.
        idle();
        return act.findViewById(R.id.search_result);
    }

    /** Taps the search result of that name and maker; the fetch's result waits for idle(). */
    static void tap(MainActivity act, String name, int manufId) {
        ListView list = search(act, name);
        // Searching the full name also lists longer names with that prefix, and the same name from
        // another maker; the check clicks only the exact match.
        for (int i = 0; i < list.getCount(); i++) {
            NamesTable.SearchResult r = (NamesTable.SearchResult) list.getItemAtPosition(i);
            if (r.name.equals(name) && r.idCompany == manufId)
                list.performItemClick(null, i, 0);
        }
    }

    /** Opens the part's page from the Search screen. */
    static ProductFragment open(MainActivity act, String name, int manufId) {
        tap(act, name, manufId);
        idle();
        return (ProductFragment) screen(act);
    }
}
