/*
 * Shows one product's details, taken from the cache under the "name" and "manufId" arguments, and
 * records the visit in the recent list. The options menu's star follows the favorites set:
 * toggling it invalidates the menu, so onPrepareOptionsMenu redraws the star. The view lists
 * joined descriptions, one PDF button per document and a row per parameter. While documents exist,
 * a FileObserver on the activity's document directory repaints the buttons of any document that
 * has become local whenever a file there is closed after writing. The observer is stopped in
 * onDestroyView.
 */
package com.jalriro;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProductFragment extends Fragment {

    /**
     * Created only when the product has documents, so it stays null otherwise and onDestroyView
     * checks for that before stopping it.
     */
    private FileObserver fob;

    /**
     * Returns a Product object this Fragment must display.
     */
    private Product getProduct() {
        // Arguments must be set before the fragment is shown; a missing "manufId" reads as 0, and
        // callers treat a null result as a product that is not in the cache.
        Bundle args = getArguments();
        String name = args.getString("name");
        int manufId = args.getInt("manufId", 0);
        Product prod = ProductCache.getInstance().getProduct(name, manufId);
        return prod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks are not called and the star and share items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.product, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Product prod = getProduct();
        int starId;
        // A product that cannot be found gets the empty star, so the menu still draws before the
        // cache holds it.
        if (prod != null && Favorite.getInstance().contains(prod.name, prod.manufId)) {
            starId = android.R.drawable.btn_star_big_on;
        } else {
            starId = android.R.drawable.btn_star_big_off;
        }
        menu.findItem(R.id.toggle_favorite).setIcon(starId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        Product prod = getProduct();
        if (id == R.id.toggle_favorite && prod != null) {
            Favorite.getInstance().toggle(prod);
            // Makes the framework call onPrepareOptionsMenu again, which reads the new favorite
            // state and swaps the star icon.
            getActivity().invalidateOptionsMenu();
            result = true;
        } else if (id == R.id.share && prod != null) {
            // Plain-text ACTION_SEND with the product's share text lets the user pick any app that
            // accepts shared text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, prod.getShareText());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            result = super.onOptionsItemSelected(item);
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ProductFragment", "=== onCreateView ====");
        final MainActivity act = (MainActivity) getActivity();
        act.setDrawerSelection(0);
        View view = inflater.inflate(R.layout.product, null);

        Product prod = getProduct();
        // Done on every view creation, so returning to a product moves it to the front of the
        // recent list with a fresh time.
        if (prod != null)
            Recent.getInstance().add(prod);
        getActivity().setTitle(prod == null ? "Product" : prod.name);
        if (prod != null) {
            TextView tvName = (TextView) view.findViewById(R.id.part_number);
            tvName.setText(prod.name);
            TextView tvManuf = (TextView) view.findViewById(R.id.manufacturer);
            tvManuf.setText(prod.manufName);

            TextView tvDescr = (TextView) view.findViewById(R.id.product_description);
            // Descriptions are separated by one blank line; for three texts a, b, c the view shows
            // "a\n\nb\n\nc".
            if (prod.descriptions.length != 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(prod.descriptions[0].text);
                for (int i = 1; i < prod.descriptions.length; i++) {
                    sb.append('\n');
                    sb.append('\n');
                    sb.append(prod.descriptions[i].text);
                }
                tvDescr.setText(sb.toString());
            } else
                tvDescr.setText("(none)");

            LinearLayout dsheets = (LinearLayout) view.findViewById(R.id.datasheets);
            TextView nosheets = (TextView) view.findViewById(R.id.no_datasheets);
            final Context context = container.getContext();
            int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

            if (prod.documents.length != 0) {
                // The events arrive on a background thread, so the callback only forwards to
                // updatePdfButtons, which moves the work to the UI thread.
                fob = new FileObserver(act.getDocDir().toString(), FileObserver.CLOSE_WRITE) {
                    @Override
                    public void onEvent(int event, String path) {
                        if (event == FileObserver.CLOSE_WRITE)
                            updatePdfButtons();
                    }
                };
                fob.startWatching();

                dsheets.setVisibility(View.VISIBLE);
                nosheets.setVisibility(View.GONE);

                for (int i = 0; i < prod.documents.length; i++) {
                    final Document doc = prod.documents[i];
                    ImageButton iv = new ImageButton(context);
                    // Ids 1000 + index let updatePdfButtons find the button for document i through
                    // the activity without keeping references to the buttons.
                    iv.setId(1000 + i);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setPadding(0, 4, 0, 4);

                    iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                    iv.setImageResource(R.drawable.pdf);
                    // Documents already stored locally get the fixed background color at build
                    // time; later downloads get the same color through the observer.
                    if (act.isDocLocal(doc.id))
                        iv.setBackgroundColor(0x40008000);
                    dsheets.addView(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler captures this document and this product, so each button
                            // opens its own datasheet.
                            act.downloadAndOpenPdf(doc, prod);
                        }
                    });
                }
            } else {
                dsheets.setVisibility(View.GONE);
                nosheets.setVisibility(View.VISIBLE);
            }

            if (prod.parameters.length != 0) {
                LinearLayout parent = (LinearLayout) view.findViewById(R.id.product_info_parent);
                for (int i = 0; i < prod.parameters.length; i++) {
                    // Because a parent is passed, inflate returns the parent and findViewById
                    // finds the first matching child; renaming each found view to 100 + i and 200
                    // + i means the next pass finds only the freshly added row.
                    View parmView = View.inflate(context, R.layout.parameter_item, parent);
                    TextView name = (TextView) parmView.findViewById(R.id.parameter_name);
                    name.setId(100 + i);
                    name.setText(prod.parameters[i].name);
                    TextView value = (TextView) parmView.findViewById(R.id.parameter_value);
                    value.setId(200 + i);
                    value.setText(prod.parameters[i].value);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the callbacks once the views they would repaint are gone.
        if (fob != null)
            fob.stopWatching();
    }

    private void updatePdfButtons() {

        final MainActivity act = (MainActivity) getActivity();
        // The observer can fire after the fragment has been detached, when there is no activity to
        // look views up in.
        if (act == null)
            return;
        // View changes must happen on the UI thread, while FileObserver events come from a
        // background thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Product prod = getProduct();

                for (int i = 0; i < prod.documents.length; i++) {
                    if (act.isDocLocal(prod.documents[i].id)) {
                        // The button may be missing, for example if the view is being rebuilt, so
                        // a null lookup is skipped.
                        View ib = act.findViewById(1000 + i);
                        if (ib != null)
                            ib.setBackgroundColor(0x40008000);
                    }
                }
            }
        });
    }
}
