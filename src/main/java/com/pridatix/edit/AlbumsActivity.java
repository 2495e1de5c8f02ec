/*
 * Screen that lists albums. onCreate inflates the layout and wires a vertical RecyclerView to an
 * AlbumAdapter and to a touch listener that forwards to AlbumsCallback. It then shows the progress
 * bar and starts AlbumLoader on a new background thread, so the list fills in after onCreate
 * returns. The model field reads the shared AlbumStore instance when the activity object is built.
 */
package com.pridatix.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.support.AlbumLoader;
import app.edit.support.AlbumsCallback;

import com.pelvavio.hdred.R;

public class AlbumsActivity extends BaseActivity {
    public AlbumStore model = AlbumStore.getInstance();
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        this.recyclerView = findViewById(R.id.album_list);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new AlbumAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        // Tells the RecyclerView that adapter changes never alter its own size, so item updates
        // need no full relayout.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new AlbumsCallback(this)));
        this.progressBar = findViewById(R.id.progress);
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(new AlbumLoader(this, 0)).start();
    }

}
