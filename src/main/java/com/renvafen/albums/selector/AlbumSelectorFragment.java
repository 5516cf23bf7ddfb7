/*
 * Lets the user browse device media from the MediaStore and pick items, reporting each choice to
 * the host activity through AlbumSelectCallback. initView reads the arguments, then setListeners
 * wires the views and starts loadAlbums. loadAlbums queries images, videos or both on a
 * computation thread, groups them by parent directory into albumFolders and prepends an all-media
 * folder. The grid adapter shows the chosen folder and the popup list switches folders.
 * onAlbumCheck applies the single or multiple selection rules before updating the grid mask and
 * the done and preview buttons.
 */
package com.renvafen.albums.selector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvafen.albums.selector.adapter.AlbumAdapter;
import com.renvafen.albums.selector.adapter.FolderAdapter;
import com.renvafen.albums.selector.bean.Album;
import com.renvafen.albums.selector.bean.AlbumFolder;
import com.renvafen.albums.selector.utils.MediaFileUtils;
import com.renvafen.albums.selector.utils.TimeUtils;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.library.R;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumSelectorFragment extends BaseFragment implements AlbumAdapter.OnAlbumActionListener {
    /**
     * Columns are read by array position below: index 0 is the path, 1 the name and 2 the date
     * added, so reordering these entries changes which column each read takes.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };
    /**
     * Index 3 (duration) and 5 (MIME type) build the query selection in queryVideoAlbums, and
     * indexes 0 to 3 are read per row, so entries must keep their positions.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE,
    };

    // 0: images, 1: videos, 2: images and videos
    public int selectType;
    // 0: single, 1: multiple
    public int selectMode;

    private ImageView backButton;
    private TextView timelineText;
    private TextView categoryText;
    private TextView previewText;
    private GridView gridView;
    private TextView doneText;

    /**
     * Maximum number of items in multiple mode, from the "select_count" argument; onAlbumCheck
     * compares it with the current selection size.
     */
    private int selectLimit;
    /**
     * From "show_camera", defaulting to true; even when true, the camera tile appears only on the
     * first folder in the popup.
     */
    private boolean showCamera;

    private AlbumSelectCallback callback;

    /**
     * Both query methods fill this with one folder per parent directory, then loadAlbums inserts
     * the all-media folder at index 0; it also backs the category popup.
     */
    private List<AlbumFolder> albumFolders = new ArrayList<>();
    private AlbumAdapter albumGridAdapter;
    private FolderAdapter categoryAdapter;
    private ListPopupWindow categoryPopup;
    /**
     * Held so onDestroyView can cancel a load still in progress.
     */
    private Disposable loadDisposable;

    public static BaseFragment newInstance(Bundle args) {
        BaseFragment fragment = new AlbumSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_albums_selector;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStatusBarColor(R.color.title_bar_color);
        // The host activity must implement AlbumSelectCallback, or this cast throws
        // ClassCastException.
        callback = (AlbumSelectCallback) mActivity;
        initViews();
        // The arguments are read before setListeners because it uses selectType, selectMode and
        // showCamera to label the category, configure the adapter and start loading.
        selectType = getArguments().getInt("select_type");
        selectLimit = getArguments().getInt("select_count");
        selectMode = getArguments().getInt("select_mode");
        showCamera = getArguments().getBoolean("show_camera", true);
        setListeners();
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
        timelineText = (TextView) rootView.findViewById(R.id.tv_timeline_area);
        categoryText = (TextView) rootView.findViewById(R.id.tv_album_category);
        previewText = (TextView) rootView.findViewById(R.id.tv_album_preview);
        gridView = (GridView) rootView.findViewById(R.id.gv_album);
        doneText = (TextView) rootView.findViewById(R.id.tv_select_done);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                   callback.onDoneClick();
                }
            }
        });
        // The label matches the all-media folder name built in loadAlbums: type 0 shows images, 1
        // videos, and any other value both.
        categoryText.setText(selectType == 0 ? R.string.all_images :
                selectType == 1 ? R.string.all_videos : R.string.all_albums);
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until at least one folder exists; the popup is built lazily on
                // the first tap.
                if (!albumFolders.isEmpty()) {
                    if (categoryPopup == null) {
                        initCategoryPopup();
                    }
                    if (categoryPopup.isShowing()) {
                        categoryPopup.dismiss();
                    } else {
                        categoryPopup.show();
                        // After showing, the list scrolls to the folder chosen last so that entry
                        // is visible when the popup opens.
                        int index = categoryAdapter.getSelectedPosition();
                        ListView listView = categoryPopup.getListView();
                        if (listView != null) {
                            listView.setSelection(index);
                        }
                    }
                    // The selected state mirrors whether the popup is open; the dismiss listener
                    // clears it for any dismissal.
                    categoryText.setSelected(!categoryText.isSelected());
                }
            }
        });
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Album> selectAlbums = albumGridAdapter.getSelectedAlbums();
                Bundle args = new Bundle();
                // The cast requires getSelectedAlbums to return an ArrayList, or
                // ClassCastException is thrown.
                args.putParcelableArrayList("select_result",
                        (ArrayList<Album>) selectAlbums);
                start(AlbumPreviewFragment.newInstance(args));
            }
        });
        albumGridAdapter = new AlbumAdapter(mContext);
        albumGridAdapter.setShowCamera(showCamera);
        // Check marks appear only in multiple mode (1); in single mode a tap reports the item
        // directly through onAlbumCheck.
        albumGridAdapter.setShowCheck(selectMode == 1);
        albumGridAdapter.setShowMask(true);
        gridView.setAdapter(albumGridAdapter);
        albumGridAdapter.setOnAlbumActionListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The timeline label updates only while it is visible, which onScrollStateChanged
                // limits to flings.
                if (timelineText.getVisibility() == View.VISIBLE) {
                    // Uses the item after the first visible one, clamped to the last index: with
                    // 10 items, firstVisibleItem 3 reads item 4 and firstVisibleItem 9 reads item
                    // 9.
                    int targetIndex = firstVisibleItem + 1 == view.getAdapter()
                            .getCount() ? view.getAdapter().getCount() - 1 : firstVisibleItem + 1;
                    Album firstVisibleItemAlbum = (Album) view.getAdapter().getItem(targetIndex);
                    if (firstVisibleItemAlbum != null) {
                        timelineText.setText(TimeUtils.formatDate(firstVisibleItemAlbum.dateAdded));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 and 2 are AbsListView's SCROLL_STATE_IDLE and SCROLL_STATE_FLING, so the date
                // label hides when scrolling stops and shows during a fling, while touch scrolling
                // (1) leaves it as it is.
                if (scrollState == 0) {
                    timelineText.setVisibility(View.GONE);
                } else if (scrollState == 2) {
                    timelineText.setVisibility(View.VISIBLE);
                }

            }
        });
        // Created before loadAlbums so the subscriber can hand it albumFolders when results
        // arrive.
        categoryAdapter = new FolderAdapter(mContext);
        loadAlbums();
    }

    private void loadAlbums() {
        // The queries run on a computation thread and the adapters are updated on the main thread.
        // The emission carries the flat list for the grid, while the folder grouping reaches
        // albumFolders as a side effect of the queries.
        loadDisposable = Observable.create(new ObservableOnSubscribe<List<Album>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Album>> emitter) {
                List<Album> result = new ArrayList<>();
                if (selectType == 0) {
                    List<Album> imgList = queryImageAlbums();
                    if (imgList != null) {
                        result.addAll(imgList);
                    }
                } else if (selectType == 1) {
                    List<Album> videoList = queryVideoAlbums();
                    if (videoList != null) {
                        result.addAll(videoList);
                    }
                } else if (selectType == 2) {
                    List<Album> imgList = queryImageAlbums();
                    if (imgList != null) {
                        result.addAll(imgList);
                    }
                    List<Album> videoList = queryVideoAlbums();
                    if (videoList != null) {
                        result.addAll(videoList);
                    }
                    Collections.sort(result, new Comparator() {
                        public int compareByDate(Album lhs, Album rhs) {
                            // Newer first: dateAdded 200 sorts before 100 because compareByDate
                            // with 100 and 200 returns 1.
                            return lhs.dateAdded < rhs.dateAdded ? 1 :
                                    (lhs.dateAdded > rhs.dateAdded ? -1 : 0);
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByDate((Album) o1, (Album) o2);
                        }
                    });
                }
                // Inserted at index 0 after the query methods appended per-directory folders, so
                // popup position 0 is this all-media folder, which initCategoryPopup relies on
                // when deciding whether to show the camera tile.
                AlbumFolder defaultFolder = new AlbumFolder();
                defaultFolder.name = getString(selectType == 0 ?
                        R.string.all_images :
                        (selectType == 1 ? R.string.all_videos :
                                R.string.all_albums));
                defaultFolder.albums = result;
                albumFolders.add(0, defaultFolder);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Album>>() {
                    @Override
                    public void accept(List<Album> albums) throws Exception {
                        if (albumGridAdapter != null) {
                            albumGridAdapter.setAlbums(albums);
                        }
                        if (categoryAdapter != null) {
                            categoryAdapter.setFolders(albumFolders);
                        }
                    }
                });

    }

    private void initCategoryPopup() {
        categoryPopup = new ListPopupWindow(mContext);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        categoryPopup.setAdapter(categoryAdapter);
        // Full screen width and half the screen height, anchored to the category label; modal, so
        // it takes input focus while open.
        categoryPopup.setContentWidth(ScreenUtils.getScreenWidth(mContext));
        categoryPopup.setWidth(ScreenUtils.getScreenWidth(mContext));
        categoryPopup.setHeight((ScreenUtils.getScreenHeight(mContext)) / 2);
        categoryPopup.setAnchorView(categoryText);
        categoryPopup.setModal(true);
        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryPopup.dismiss();
                AlbumFolder folder = categoryAdapter.getFolder(position);
                albumGridAdapter.setShowMask(true);
                // The camera tile is kept only for position 0, the all-media folder, and only if
                // showCamera allows it.
                albumGridAdapter.setShowCamera(showCamera && position == 0);
                albumGridAdapter.setAlbums(folder.albums);
                categoryText.setText(folder.name);
                // Stored so the next opening can scroll to this entry.
                categoryAdapter.setSelectedPosition(position);
                // Returns to the top of the newly shown folder.
                gridView.smoothScrollToPosition(0);
            }
        });
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryText.setSelected(false);
            }
        });
    }

    private List<Album> queryImageAlbums() {
        ContentResolver cr = mContext.getContentResolver();
        try {
            // Sorted by DATE_ADDED descending, so the returned list and each folder list built
            // here are newest first.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
            // A null or empty cursor yields null, which loadAlbums treats as no items of this
            // type.
            if (cursor != null && cursor.getCount() > 0) {
                List<Album> albums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dataAdded = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // media type 1: image
                    Album album = new Album(mediaUrl, title, dataAdded, -1, 1);
                    albums.add(album);
                    // Items are grouped by parent directory: the folder name is the directory's
                    // last segment and the path is its absolute path.
                    File parentFolder = new File(mediaUrl).getParentFile();
                    AlbumFolder albumFolder = new AlbumFolder();
                    albumFolder.name = parentFolder.getName();
                    albumFolder.path = parentFolder.getAbsolutePath();
                    // contains and indexOf use AlbumFolder.equals, so an item joins an existing
                    // folder only when equals matches the new instance; otherwise a new folder
                    // starts with this item.
                    if (!albumFolders.contains(albumFolder)) {
                        List<Album> folderAlbums = new ArrayList<>();
                        folderAlbums.add(album);
                        albumFolder.albums = folderAlbums;
                        albumFolders.add(albumFolder);
                    } else {
                        albumFolders.get(albumFolders.indexOf(albumFolder)).albums.add(album);
                    }
                }
                cursor.close();
                return albums;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<Album> queryVideoAlbums() {
        ContentResolver cr = mContext.getContentResolver();
        try {
            // only MP4 videos shorter than five minutes
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    VIDEO_PROJECTION[5] + "=? and " + VIDEO_PROJECTION[3] + " < ?",
                    new String[]{"video/mp4", "300000"},
                    VIDEO_PROJECTION[2] + " DESC");
            // As with images, a null or empty cursor yields null; the MediaStore DURATION compared
            // against 300000 is in milliseconds.
            if (cursor != null && cursor.getCount() > 0) {
                List<Album> albums = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                    long dataAdded = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                    // mediaType 2 on the next line lets onAlbumCheck limit multiple mode to a
                    // single video.
                    int videoDuration = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]));
                    // media type 2: video
                    Album album = new Album(mediaUrl, title, dataAdded, videoDuration, 2);
                    albums.add(album);
                    File parentFolder = new File(mediaUrl).getParentFile();
                    AlbumFolder albumFolder = new AlbumFolder();
                    albumFolder.name = parentFolder.getName();
                    albumFolder.path = parentFolder.getAbsolutePath();
                    // Shares albumFolders with the image query, so with selectType 2 a video joins
                    // a folder created by the image pass when equals matches.
                    if (!albumFolders.contains(albumFolder)) {
                        List<Album> placeHolder = new ArrayList<>();
                        placeHolder.add(album);
                        albumFolder.albums = placeHolder;
                        albumFolders.add(albumFolder);
                    } else {
                        albumFolders.get(albumFolders.indexOf(albumFolder)).albums.add(album);
                    }
                }
                cursor.close();
                return albums;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled; other codes do nothing beyond the superclass call.
        switch (requestCode) {
            case 2:
                // On success the file is reported only if it exists and a callback is set: as a
                // video when selectType is 1, otherwise as an image, matching the branch taken in
                // onCameraClick.
                if (resultCode == Activity.RESULT_OK) {
                    if (cameraFile != null && cameraFile.exists() && callback != null) {
                        if (selectType == 1) {
                            callback.onVideoCaptured(cameraFile);
                        } else {
                            callback.onImageCaptured(cameraFile);
                        }
                    }
                } else {
                    // For any result other than RESULT_OK, the file in cameraFile is deleted
                    // instead of being reported.
                    MediaFileUtils.deleteFile(cameraFile);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a pending emission from touching adapters whose views are gone; the
        // field is set to null so a second call does nothing.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Override
    public void onAlbumCheck(int position) {
        Album album = albumGridAdapter.getAlbum(position);
        // Single mode (0) reports the tapped item at once, without tracking a selection here.
        if (selectMode == 0) {
            if (callback != null) {
                callback.onSingleAlbumSelected(album);
            }
        } else if (selectMode == 1){
            // add says whether the item becomes selected; enable is passed to setShowMask and
            // defaults to true, so a deselection passes true.
            boolean add = false;
            boolean enable = true;
            List<Album> selectedAlbums = albumGridAdapter.getSelectedAlbums();
            // Tapping an already selected item deselects it, and no limit checks apply.
            if (selectedAlbums.contains(album)) {
                if (callback != null) {
                    callback.onAlbumDeselected(album);
                }
                add = false;
            } else {
                int selSize = selectedAlbums.size();
                // With mixed media (type 2), the first selected item fixes the media type; a tap
                // on the other type is refused with a toast and nothing changes.
                if (selectType == 2 && selSize >= 1 &&
                        album.mediaType != selectedAlbums.get(0).mediaType) {
                    ToastUtils.show(mContext, getString(R.string.msg_select_limit));
                    return;
                }
                // The tap is refused when the limit is reached or when a video is already
                // selected, so at most one video can be picked.
                if (selectLimit == selSize || selSize >= 1 && selectedAlbums.get(0).mediaType == 2) {
                    ToastUtils.show(mContext, getString(R.string.msg_count_limit));
                    return;
                }
                if (callback != null) {
                    callback.onAlbumSelected(album);
                }
                add = true;
                // setShowMask receives true only while room remains after this add and the item is
                // not a video: with selectLimit 9, selSize 7 gives 7 < 8, which is true (8 chosen,
                // one slot left), and selSize 8 gives false (9 chosen, full).
                enable = selSize < selectLimit - 1 && album.mediaType != 2;
            }
            albumGridAdapter.setShowMask(enable);
            albumGridAdapter.setAlbumSelected(album, add);
            // size is read after setAlbumSelected; the done label shows the count, for example
            // 完成(3), and both done and preview are disabled at zero.
            int size = selectedAlbums.size();
            if (size > 0) {
                doneText.setEnabled(true);
                doneText.setText(String.format("完成(%1$s)", size));
            } else {
                doneText.setEnabled(false);
                doneText.setText(R.string.btn_submit_done);
            }
            previewText.setEnabled(size > 0);
        }
    }

    @Override
    public void onCameraClick() {
        // A video-only picker (1) records video; the image and mixed modes take a photo.
        if (selectType == 1) {
            recordVideo();
        } else {
            startCamera();
        }
    }
}
