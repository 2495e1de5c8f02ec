/*
 * Keeps album state in one lazily created shared instance: an ordered list of album ids, a map
 * from each id to its name and item count, the selected album id, and a running total count.
 */
package com.pridatix.edit;

import java.util.ArrayList;
import java.util.HashMap;

public final class AlbumStore {
    public static AlbumStore instance;

    public static AlbumStore getInstance() {
        if (instance == null) {
            instance = new AlbumStore();
        }
        return instance;
    }

    public ArrayList<String> albumIds = new ArrayList<>();
    public HashMap<String, Album> albums = new HashMap<>();
    public String selectedAlbumId;
    public int totalCount;

    public static final class Album {
        public String name;
        public int count;

        public Album(String name) {
            this.name = name;
            count = 1;
        }
    }

}
