package app.edit.support;

import com.pridatix.edit.AlbumStore;

import java.util.Comparator;

/**
 * Orders album ids case-insensitively by their names in store.albums.
 */
public final class AlbumNameComparator implements Comparator {

    private final AlbumStore store;

    public AlbumNameComparator(AlbumStore store) {
        this.store = store;
    }

    @Override
    public final int compare(Object id1, Object id2) {
        // Both ids must be String keys present in store.albums. A missing key throws
        // NullPointerException.
        return this.store.albums.get((String) id1).name.
                compareToIgnoreCase(this.store.albums.get((String) id2).name);
    }
}
