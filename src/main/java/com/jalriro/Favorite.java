package com.jalriro;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Process-wide favorites list, kept in ascending name order and written to a private file after
 * every change. init must run before getInstance, which otherwise returns null.
 */
public class Favorite {
    private static final String FILE_NAME = "favorite";
    private static Favorite theFavorite;
    private final ArrayList<Entry> list = new ArrayList<>();
    private final Context context;

    /**
     * Each call replaces the singleton and reloads the list from the file.
     */
    public static void init(Context appContext) {
        theFavorite = new Favorite(appContext);
    }
    public static Favorite getInstance() {
        return theFavorite;
    }

    private Favorite(Context context) {
        this.context = context;
        loadList();
    }

    public int getCount() {
        return list.size();
    }

    public Entry get(int idx) {
        return list.get(idx);
    }

    public void add(Product prod) {
        Entry entry = new Entry();
        entry.name = prod.name;
        entry.manufId = prod.manufId;
        add(entry);
    }

    /**
     * The entry goes before the first element whose name is greater than its own, which keeps the
     * list sorted by name. If the same name and manufId pair is met first, nothing is added and the
     * file is not rewritten.
     */
    public void add(Entry entry) {
        int n = list.size();
        for (int i=0; i<n; i++) {
            Entry e = list.get(i);
            if (e.manufId == entry.manufId && e.name.equals(entry.name)) {
                return;
            }
            if (e.name.compareTo(entry.name) > 0) {
                list.add(i, entry);
                saveList();
                return;
            }
        }
        list.add(entry);
        saveList();
    }

    /**
     * Both fields must match; the same name under another manufId is a different favorite.
     */
    public boolean contains(String name, int manufId) {
        boolean found = false;
        for (Entry entry : list) {
            if (entry.manufId == manufId && entry.name.equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void toggle(Product prod) {
        Entry entry = new Entry();
        entry.name = prod.name;
        entry.manufId = prod.manufId;
        toggle(entry);
    }

    /**
     * Removes a matching entry, or inserts it at its sorted position as add does; the file is
     * rewritten either way.
     */
    public void toggle(Entry entry) {
        int n = list.size();
        for (int i=0; i<n; i++) {
            Entry e = list.get(i);
            if (e.manufId == entry.manufId && e.name.equals(entry.name)) {
                list.remove(i);
                saveList();
                return;
            }
            if (e.name.compareTo(entry.name) > 0) {
                list.add(i, entry);
                saveList();
                return;
            }
        }
        list.add(entry);
        saveList();
    }

    /**
     * Entries are read in file order; saveList writes them sorted, so no re-sort is needed.
     */
    private void loadList() {
        try {
            FileInputStream fis = context.openFileInput(FILE_NAME);
            BufferedReader rdr = new BufferedReader(new InputStreamReader(fis));
            for (;;) {
                String line = rdr.readLine();
                if (line == null) {
                    break;
                }
                Entry entry = parse(line.trim());
                list.add(entry);
            }
            rdr.close();
        } catch (FileNotFoundException e) {
            // no favorites saved yet
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * MODE_PRIVATE truncates, so the whole file is rewritten, one line per entry, e.g.
     * "ABC123|7".
     */
    public void saveList() {
        try {
            FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter wrt = new OutputStreamWriter(fos);
            int n = list.size();
            for (int i=0; i<n; i++) {
                Entry entry = list.get(i);
                String s = entry.name + '|' + entry.manufId + '\n';
                wrt.write(s);
            }
            wrt.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The '|' is escaped because split takes a regex. The name is all before the last '|', which
     * may itself hold a '|'. A line without a '|' yields an entry with a null name and manufId 0.
     */
    private Entry parse(String line) {
        Entry entry = new Entry();
        String[] items = line.split("\\|");
        if (items.length >= 2) {
            entry.name = line.substring(0, line.lastIndexOf('|'));
            entry.manufId = Integer.parseInt(items[items.length - 1]);
        }
        return entry;
    }

    public void clear() {
        list.clear();
        saveList();
    }

    /**
     * A favorite is identified by its name and manufId together.
     */
    static class Entry {
        int manufId;
        String name;
    }
}
