/*
 * Keeps fetched products in a map and in one JSON file per product, both keyed by the encoded name
 * plus the maker id. getProduct looks in memory first, then falls back to the file and remembers
 * what it reads; putProduct updates both. Both methods are synchronized, so a read and a write of
 * the same key do not interleave on the file.
 */
package com.jalriro;

import android.content.Context;
import android.util.Log;

import com.norteren.lib.IOUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Process-wide cache of the products fetched from the server: in memory, and one file each under
 * the app's cache folder, which outlives the activity. init must run before getInstance.
 */
public class ProductCache {
    private static ProductCache theCache;
    private final HashMap<String, Product> products = new HashMap<>();
    private final File dir;

    /**
     * Each call replaces the singleton; the products it held are read back from their files.
     */
    public static void init(Context appContext) {
        theCache = new ProductCache(appContext);
    }

    public static ProductCache getInstance() {
        return theCache;
    }

    private ProductCache(Context context) {
        dir = new File(context.getCacheDir(), "products");
        dir.mkdirs();
    }

    /**
     * Returns null when the product is neither in memory nor in its file.
     */
    public synchronized Product getProduct(String name, int manufId) {
        String key = key(name, manufId);
        Product prod = products.get(key);
        File file = new File(dir, key + ".json");
        // The file is read only on a memory miss. An unreadable or malformed file is logged, gives
        // null and stays in place, so the next call tries it again.
        if (prod == null && file.isFile()) {
            try {
                prod = new Product(new JSONObject(
                        IOUtils.readInputStreamToString(new FileInputStream(file), "UTF-8")));
                products.put(key, prod);
            } catch (Exception e) {
                Log.e("ProductCache", "cannot read " + file, e);
            }
        }
        return prod;
    }

    public synchronized void putProduct(Product product) {
        String key = key(product.name, product.manufId);
        // Memory is updated before the write, so the product stays available in this process even
        // if the file cannot be written.
        products.put(key, product);
        try {
            IOUtils.writeStringToFile(new File(dir, key + ".json"), product.json.toString(), "UTF-8");
        } catch (Exception e) {
            Log.e("ProductCache", "cannot write " + key, e);
        }
    }

    /**
     * Also the file name, so the part number is encoded.
     */
    private static String key(String name, int manufId) {
        try {
            // Example: name "A/B 1" with maker 3 gives "A%2FB+1_3", so a slash in a part number
            // cannot create a subfolder.
            return URLEncoder.encode(name, "UTF-8") + "_" + manufId;
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this line is not expected to run.
            throw new Error(e);
        }
    }
}
