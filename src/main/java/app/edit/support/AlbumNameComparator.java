package app.edit.support;

import com.pridatix.edit.AlbumStore;

import java.util.Comparator;

/**
 * Orders album ids case-insensitively by their names in albums.albums.
 */
public final class AlbumNameComparator implements Comparator {

    private final AlbumStore albums;

    public AlbumNameComparator(AlbumStore albums) {
        this.albums = albums;
    }

    @Override
    public final int compare(Object id1, Object id2) {
        // Both ids must be String keys present in albums. A missing key throws
        // NullPointerException.
        return this.albums.albums.get((String) id1).name.
                compareToIgnoreCase(this.albums.albums.get((String) id2).name);
    }
}
