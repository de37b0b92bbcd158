/*
 * Hosts the app's single screen: a toolbar, a navigation drawer, a banner ad and a content frame
 * whose fragment is swapped through setFragment, which pushes each swap on the back stack under
 * the fragment's class name. onCreate must run before the other methods, since it initializes the
 * shared ProductCache, Recent, Favorite and NamesTable singletons. Products come from the cache or
 * from a ServerTask behind a cancellable progress dialog. Datasheet PDFs are kept in an external
 * cache folder, downloaded with DownloadManager when missing, and handed to an external viewer.
 */
package com.jalriro;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singletons are set up before any view or fragment exists, so switchToProduct and the
        // fragments created below find them ready.
        ProductCache.init(getApplicationContext());
        Recent.init(getApplicationContext());
        Favorite.init(getApplicationContext());

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The indeterminate dialog stays up until NamesTable.init runs this callback.
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading", "Please wait...", true);
        NamesTable.init(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("03A7F17C000F54AB256D9A6012E5C88D")
                .addTestDevice("0426E62416795A5AF5298988EB58E44B")
                .build();
        adView.loadAd(adRequest);

        // On recreation the FragmentManager restores its own fragments and back stack, so pushing
        // a search fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            switchToSearch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Undoes any earlier hideAd, so the toolbar and ad reappear on whatever screen back leads
        // to.
        restoreAd();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first. Fragments are popped only while more than one
        // entry remains, so the first screen is never popped away here.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        restoreAd();
        int id = item.getItemId();

        if (id == R.id.nav_search) {
            switchToSearch();
        } else if (id == R.id.nav_recent) {
            switchToRecent();
        } else if (id == R.id.nav_favorite) {
            switchToFavorite();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void setDrawerSelection(int id) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // An id of 0 checks the placeholder item nav_uncheck, so no real drawer entry shows as
        // selected.
        navigationView.setCheckedItem(id == 0 ? R.id.nav_uncheck : id);
    }

    public SharedPreferences getSP() {
        return getSharedPreferences("Datasheets", Context.MODE_PRIVATE);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void switchToSearch() {
        switchToFragment(new SearchFragment());
    }

    /**
     * Tries the local cache first, then refuses with a toast when offline, and only otherwise
     * fetches from the server.
     */
    public void switchToProduct(String name, int manufId) {
        Product prod = ProductCache.getInstance().getProduct(name, manufId);
        if (prod != null) {
            switchToProduct(prod);
        }
        else if (!isNetworkAvailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
        else {

            final ProgressDialog dialog = ProgressDialog.show(
                    this, "Loading " + name, "Please wait...", true);

            final ServerTask server = new ServerTask() {
                @Override
                protected void onPostExecute(Request request) {
                    // The dialog is dismissed on every result. A request that yields no product
                    // leaves the current screen unchanged.
                    dialog.dismiss();
                    ProductRequest pr = (ProductRequest) request;
                    if (pr.product != null) {
                        MainActivity.this.switchToProduct(pr.product);
                    }
                }
            };

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = true;
                    // Only the back key is consumed: it closes the dialog and cancels the task
                    // with interruption. Other keys return false so the dialog handles them
                    // normally.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        server.cancel(true);
                    }
                    else {
                        handled = false;
                    }
                    return handled;
                }
            });

            ServerTask.ProductRequest request = new ServerTask.ProductRequest(name, manufId);
            server.execute(request);
        }
    }

    public void switchToProduct(Product product) {
        ProductFragment pf = new ProductFragment();
        Bundle b = new Bundle();
        // Only the lookup key, name and manufId, travels in the arguments, not the Product object
        // itself.
        b.putString("name", product.name);
        b.putInt("manufId", product.manufId);
        pf.setArguments(b);
        switchToFragment(pf);
    }

    public void switchToRecent() {
        RecentFragment recent = new RecentFragment();
        switchToFragment(recent);
    }

    public void switchToFavorite() {
        FavoriteFragment favorite = new FavoriteFragment();
        switchToFragment(favorite);
    }

    public void switchToFragment(Fragment fragment) {
        setFragment(fragment);
    }

    public void hideAd() {
        // The toolbar is hidden together with the ad, and restoreAd shows both again.
        findViewById(R.id.adView).setVisibility(View.GONE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    public void restoreAd() {
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    public void setFragment(Fragment fragment) {
        restoreAd();

        FragmentManager fm = getFragmentManager();
        // When the top back-stack entry has the same class name as the new fragment, nothing is
        // pushed. For example, choosing Search while Search is showing does nothing, and a
        // ProductFragment is not pushed over another ProductFragment even when their arguments
        // differ.
        int bcnt = fm.getBackStackEntryCount();
        if (bcnt != 0) {
            String name = fm.getBackStackEntryAt(bcnt-1).getName();
            if (fragment.getClass().getName().equals(name)) {
                return;
            }
        }
        // The keyboard is hidden before the swap, while the old fragment's view still holds focus.
        hide_keyboard();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        // This commit does not throw when it comes after the state has been saved.
        // executePendingTransactions then runs it at once, so the back-stack count is current when
        // the method returns.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();

        // Hidden again because focus may have moved to a view of the newly attached fragment.
        hide_keyboard();
    }

    public void hide_keyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh view stands in so that a window token can still be
            // passed.
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow( view.getWindowToken(), 0);

    }

    // doc section
    //-------------------------------------------------------------------------------------------
    public File getDocDir() {
        // mkdirs runs on every call and its result is ignored, so the folder is returned whether
        // or not it had to be created.
        File file = new File(getExternalCacheDir(), "docs");
        file.mkdirs();
        return file;
    }

    public File getDocFile(int id) {
        // For example, id 42 maps to docs/42.pdf in the external cache folder.
        return new File(getDocDir(), id + ".pdf");
    }

    public boolean isDocLocal(int id) {
        return getDocFile(id).isFile();
    }

    /**
     * The download runs only when the file is missing. When this download completes, the receiver
     * unregisters itself and opens the file only if it now exists.
     */
    public void downloadAndOpenPdf(Document doc, Product prod) {
        final File file = getDocFile(doc.id);
        if (!isDocLocal(doc.id)) {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(doc.url));
            req.setDestinationUri(Uri.fromFile(file));
            // Without a product, the title falls back to the id, for example "Datasheet (id=42)".
            req.setTitle(prod!=null ? prod.name : "Datasheet (id=" + doc.id + ")");
            final long downloadId = dm.enqueue(req);
            BroadcastReceiver receiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every completed download in the system is broadcast, so other ids are
                    // ignored, and so is an intent missing the extra, whose default is -1.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                        return;
                    unregisterReceiver(this);
                    // A completion broadcast is also sent for failed downloads, hence the
                    // existence check before opening.
                    if (file.exists()) {
                        openPdfDocument(file);
                    }
                }
            };
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
        }
        else {
            openPdfDocument(file);
        }
    }

    public boolean openDocument(int id) {
        File file = getDocFile(id);
        // The file is not checked for existence. The result only reports whether a viewer activity
        // could be started.
        return openPdfDocument(file);
    }

    public boolean openPdfDocument(File file) {
        boolean opened = true;
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(file), "application/pdf");
        // NO_HISTORY keeps the viewer off the task's back stack once the user leaves it.
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(target);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No PDF reader found", Toast.LENGTH_LONG).show();
            opened = false;
        }
        return opened;
    }
}
