/*
 * Manages the background-music settings: a switch stores whether music is on, a button opens the
 * system content picker for audio, and a list shows the saved tracks. ProviderRequestHelper is
 * handed this fragment as its MusicCallback; onQueryData fills the list and onDataInsert appends a
 * newly picked track. Tapping a name deletes that track's row and removes it from the list. The
 * adapter is built over the names list itself, so every change to names is followed by a matching
 * notify call.
 */
package com.melraren.homeworkoutsuite.fragments.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.adapter.MenuAdapter;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Music on/off and the tracks MusicService plays: add one from the system's audio picker, tap
 * one to remove it.
 */
public class MusicFragment extends BaseFragment implements ProviderRequestHelper.MusicCallback,
        MenuAdapter.OnItemSelectedListener {

    /**
     * Request code that ties the picker's result back in onActivityResult; results with other
     * codes are ignored there.
     */
    private static final int PICK_AUDIO = 1;

    // Parallel lists: the adapter shows the names, the tracks give their ids.
    private final List<Music> tracks = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Created with the fragment rather than the view, so it outlives a view recreation together
     * with both lists.
     */
    private final MenuAdapter adapter = new MenuAdapter(names, this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);

        Switch musicSwitch = view.findViewById(R.id.music_switch);
        musicSwitch.setChecked(Preference.getMusicEnabled());
        // Each toggle is written at once; nothing else in this class reads it.
        musicSwitch.setOnCheckedChangeListener((button, checked) -> Preference.setMusicEnabled(checked));

        view.findViewById(R.id.music_add).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"),
                        PICK_AUDIO));

        RecyclerView list = view.findViewById(R.id.music_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        // Starts the initial load; the tracks arrive through onQueryData.
        ProviderRequestHelper.loadMusic(this, requireContext().getContentResolver());
        return view;
    }

    // Replaces the list: a view created again loads the tracks again.
    @Override
    public void onQueryData(List<Music> music) {
        tracks.clear();
        names.clear();
        for (Music track : music) {
            tracks.add(track);
            names.add(track.getName());
        }
        // Refreshes the whole list, since every row may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataInsert(Music music) {
        tracks.add(music);
        names.add(music.getName());
        // After the append the new name is last, so its position is size minus one: adding a
        // fourth name inserts at position 3.
        adapter.notifyItemInserted(names.size() - 1);
    }

    // Removes the first track of the tapped name; tracks of equal name look alike anyway.
    @Override
    public void onItemClick(String item) {
        // tracks and names share indexes, so one index removes the same entry from both; the id is
        // read before either removal.
        int index = names.indexOf(item);
        ProviderRequestHelper.clearMusic(requireContext().getContentResolver(),
                tracks.get(index).getId());
        tracks.remove(index);
        names.remove(index);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content Uri is stored; a cancelled picker or an
        // empty result does nothing.
        if (requestCode == PICK_AUDIO && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            ContentResolver resolver = requireContext().getContentResolver();
            Uri uri = data.getData();
            // The Uri is saved as a string together with its display name.
            ProviderRequestHelper.insertMusic(this, resolver, displayName(resolver, uri),
                    uri.toString());
        }
    }

    // The name the picker's provider gives the file, else the uri's last path segment.
    private static String displayName(ContentResolver resolver, Uri uri) {
        // Asks only for the display-name column. Try-with-resources closes the cursor and also
        // accepts a null cursor.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        // Reached when the query returns no row or a null name.
        return uri.getLastPathSegment();
    }
}
