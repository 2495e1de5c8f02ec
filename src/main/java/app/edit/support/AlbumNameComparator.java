package app.edit.support;

import com.pridatix.edit.AlbumStore;

import java.util.Comparator;

/**
 * Orders album ids case-insensitively by their names in albums.entries.
 */
public final class AlbumNameComparator implements Comparator {

    private final AlbumStore albums;

    public AlbumNameComparator(AlbumStore albums) {
        this.albums = albums;
    }

    @Override
    public final int compare(Object id1, Object id2) {
        // Both ids must be String keys present in entries. A missing key throws
        // NullPointerException.
        return this.albums.entries.get((String) id1).name.
                compareToIgnoreCase(this.albums.entries.get((String) id2).name);
    }
}
