/*
 * Hosts album selection. It starts the selector fragment with options read from the launching
 * intent and gathers the user's picks in selectedAlbums through the AlbumSelectCallback methods.
 * Each path that ends selection (Done, a single pick, or a captured image or video) puts the list
 * under "select_result" and returns RESULT_OK, so the caller reads one list however selection
 * ended.
 */
package com.renvafen.albums.selector;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.renvafen.albums.selector.bean.Album;
import com.renvafen.common.R;
import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator;
import com.renvafen.fragmentation.anim.FragmentAnimator;
import com.renvafen.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectorActivity extends BaseActivity implements AlbumSelectCallback {
    /**
     * The list lives as long as the activity; contains and remove depend on how Album defines
     * equals.
     */
    private ArrayList<Album> selectedAlbums;

    public AlbumSelectorActivity() {
        selectedAlbums = new ArrayList<>();
    }

    @Override
    public void onAlbumSelected(Album album) {
        // Selecting an album that is already listed leaves the list unchanged.
        if (!selectedAlbums.contains(album)) selectedAlbums.add(album);
    }

    @Override
    public void onAlbumDeselected(Album album) {
        if (selectedAlbums.contains(album)) selectedAlbums.remove(album);
    }

    @Override
    public void onDoneClick() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("select_result", selectedAlbums);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSingleAlbumSelected(Album album) {
        Intent intent = new Intent();
        // The single pick is added to the list as it stands, without the duplicate check that
        // onAlbumSelected uses.
        selectedAlbums.add(album);
        intent.putParcelableArrayListExtra("select_result", selectedAlbums);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onImageCaptured(File filePath) {
        // A null file ends nothing: no result is set and the activity stays open.
        if (filePath != null) {
            // The fourth Album argument carries the duration in onVideoCaptured, so an image
            // passes 0 there.
            Intent intent = new Intent();
            // media type 1 is an image
            selectedAlbums.add(new Album(filePath.getAbsolutePath(),
                    filePath.getName(), System.currentTimeMillis(), 0, 1));
            intent.putParcelableArrayListExtra("select_result", selectedAlbums);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onVideoCaptured(File filePath) {
        if (filePath != null) {
            String path = filePath.getAbsolutePath();
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // The duration is read from the file's metadata in milliseconds, and a failure while
            // releasing the retriever is only logged.
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }

            // Missing metadata gives 0; a value of "15320" becomes 15320.
            int time = (duration == null) ? 0 : Integer.valueOf(duration);
            // media type 2 is a video
            selectedAlbums.add(new Album(filePath.getAbsolutePath(),
                    filePath.getName(), System.currentTimeMillis(), time, 2));

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("select_result", selectedAlbums);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DeviceUtils.setTransparentStatusBar(this);
        statusBarHeight = DeviceUtils.getStatusBarHeight(this, true);
        Intent intent = getIntent();
        // The defaults are type 0, count 9, mode 1 and camera shown.
        int selectType = intent.getIntExtra("select_type", 0);
        int selectCount = intent.getIntExtra("select_count",
                9);
        int selectMode = intent.getIntExtra("select_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        // The fragment is only added on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("select_type", selectType);
            bundle.putInt("select_count", selectCount);
            bundle.putInt("select_mode", selectMode);
            bundle.putBoolean("show_camera", showCamera);
            loadRootFragment(R.id.fl_content, AlbumSelectorFragment.newInstance(bundle));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_albums_selector;
    }

    @Override
    protected FragmentAnimator getFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }
}
