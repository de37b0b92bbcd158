/*
 * Keeps up to 100 recently viewed products, newest first, as a process-wide singleton backed by a
 * private app file. Every change rewrites the whole file, and loading happens once when init
 * builds the instance. Each entry is stored as a "name|manufId|time" line; the parser also accepts
 * an older space-separated form.
 */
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

public class Recent {
    /**
     * Null until init is called, so getInstance must not be used before startup has called init.
     */
    private static Recent theRecent;
    private final ArrayList<Entry> list = new ArrayList<Entry>();
    private final Context context;
    private static final String FILE_NAME = "recent";

    public static void init(Context appContext) {
        theRecent = new Recent(appContext);
    }

    public static Recent getInstance() {
        return theRecent;
    }

    private Recent(Context context) {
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
     * An entry with the same name and manufId is removed first, so each product appears at most
     * once.
     */
    public void add(Entry entry) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Entry e = list.get(i);
            if (e.manufId == entry.manufId && e.name.equals(entry.name)) {
                list.remove(e);
                break;
            }
        }
        // The time is stamped here, so a passed-in entry's own time is always replaced.
        entry.time = System.currentTimeMillis();
        list.add(0, entry);
        // Caps the list at 100 by dropping the oldest entries from the end.
        while (list.size() > 100)
            list.remove(list.size() - 1);
        // The file is written on every add, so the list survives process death.
        saveList();
    }

    public boolean contains(String name, int manufId) {
        for (Entry entry : list)
            if (entry.manufId == manufId && entry.name.equals(name))
                return true;
        return false;
    }

    private void loadList() {
        try {
            try {
                // A missing file, as on first launch, just leaves the list empty.
                FileInputStream fis = context.openFileInput(FILE_NAME);
                BufferedReader rdr = new BufferedReader(new InputStreamReader(fis));
                for (;;) {
                    String line = rdr.readLine();
                    if (line == null)
                        break;
                    line = line.trim();
                    Entry entry = parse(line);
                    list.add(entry);
                }
                rdr.close();
            } catch (FileNotFoundException e) {
                // no problem, fall through
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveList() {
        try {
            FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter wrt = new OutputStreamWriter(fos);
            int n = list.size();
            for (int i = 0; i < n; i++) {
                Entry entry = list.get(i);
                // Example line for name "X", manufId 5, time 1000: "X|5|1000".
                String s = entry.name + '|' + entry.manufId + '|' + entry.time + '\n';
                wrt.write(s);
            }
            wrt.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Entry parse(String line) {
        Entry entry = new Entry();
        String[] items = line.split("\\|");
        if (items.length >= 3) {
            // The name runs up to the second-to-last '|', so names containing '|' survive;
            // "A|B|7|123" gives name "A|B", manufId 7, time 123.
            entry.name = line.substring(0, line.lastIndexOf('|', line.lastIndexOf('|') - 1));
            entry.manufId = Integer.parseInt(items[items.length - 2]);
            entry.time = Long.parseLong(items[items.length - 1]);
        } else {
            // Older lines look like "x 5 ABC": the manufId sits between the first two spaces and
            // the rest is the name; time stays 0 for these.
            int idx1 = line.indexOf(' ');
            int idx2 = line.indexOf(' ', idx1 + 1);
            entry.manufId = Integer.parseInt(line.substring(idx1 + 1, idx2));
            entry.name = line.substring(idx2 + 1);
        }
        return entry;
    }

    public void clear() {
        list.clear();
        saveList();
    }

    static class Entry {
        String name;
        int manufId;
        long time;
    }
}
