/*
 * Reuses the album picker unchanged except for its hooks. The saved selection comes from the audio
 * folder setting and MediaStore's audio table supplies the folders. Disk files are filtered by
 * audio name, and a separate adapter type shows them.
 */
package com.renlalia.wanyoucloud.renlalia.backup.client;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.backup.adapter.AdapterSelectLocalAudio;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses the music folders that auto backup watches: ActivitySelectAlbum's screen over the folders
 * holding audio files, with the same result (RESULT_CODE 2000, the chosen folders as INTENT_NAME).
 */
public class ActivitySelectAudio extends ActivitySelectAlbum {

    @Override
    protected int titleId() {
        return R.string.h8_backup_audio_select_folder;
    }

    @Override
    protected HashMap<String, String> chosenFolders() {
        return Configurations.getBackupAudioFolders(this);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(Map<String, List<String>> album, HashMap<String, String> pathMap) {
        return new AdapterSelectLocalAudio(this, album, pathMap);
    }

    /**
     * Must be overridden together with createAdapter, since the parent's version casts to
     * AdapterSelectLocalAlbum and would throw ClassCastException on this adapter.
     */
    @Override
    protected void generateKeyList(RecyclerView.Adapter<?> adapter) {
        ((AdapterSelectLocalAudio) adapter).generateKeyList();
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected boolean isMedia(String name) {
        return FileUtil_lenovo.checkAudioName(name);
    }
}
