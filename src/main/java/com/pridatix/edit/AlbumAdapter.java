package com.pridatix.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavio.hdred.R;

/**
 * Lists albums from AlbumStore. Row 0 is always the default album and shows totalCount.
 */
public final class AlbumAdapter extends RecyclerView.Adapter {

    public Context context;
    public AlbumStore store = AlbumStore.getInstance();

    public static final class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public View cover;

        public AlbumViewHolder(View view) {
            super(view);
        }
    }

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // The row count equals albumIds.size(). Row 0 never reads albumIds.get(0), so that
        // entry's name is not shown.
        return store.albumIds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rvVH, int position) {
        AlbumViewHolder vh = (AlbumViewHolder) rvVH;
        // First one is really the default album...
        if (position == 0) {
            vh.nameText.setText(context.getResources().getString(R.string.default_album_name_in_list));
            vh.countText.setText(Integer.toString(store.totalCount));
            return;
        }
        String albumId = store.albumIds.get(position);
        // Every name from index 1 on needs an entry in albums. A missing one gives null info
        // and a NullPointerException on the next line.
        AlbumStore.Album info = store.albums.get(albumId);
        vh.nameText.setText(info.name);
        vh.countText.setText(Integer.toString(info.count));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false. The RecyclerView attaches rows itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false);
        AlbumViewHolder vh = new AlbumViewHolder(inflatedView);
        vh.nameText = inflatedView.findViewById(R.id.name);
        vh.countText = inflatedView.findViewById(R.id.count);
        vh.cover = inflatedView.findViewById(R.id.cover);
        return vh;
    }
}
