package com.pridatix.edit;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Created on the first getInstance() call. getInstance has no locking, so use it from one thread.
 */
public final class AlbumStore {
    public static AlbumStore instance;

    public static AlbumStore getInstance() {
        if (instance == null) {
            instance = new AlbumStore();
        }
        return instance;
    }

    public ArrayList order = new ArrayList();
    public HashMap<String, Entry> entries = new HashMap<>();
    public String lastKey;
    public int selectedPosition;

    public static final class Entry {
        public String name;
        public int count;

        public Entry(String name) {
            this.name = name;
            // A new entry counts the item that created it.
            count = 1;
        }
    }

}
