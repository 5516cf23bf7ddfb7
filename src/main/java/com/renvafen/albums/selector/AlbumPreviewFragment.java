/*
 * Shows the albums passed under "select_result" as swipeable full pages with a horizontal
 * thumbnail strip, keeping both on one shared index, currentIndex. initView binds the views, reads
 * the list and wires the back and Done buttons, but the pager and the strip are only given
 * adapters in onEnterAnimationEnd, after the enter animation. A page swipe or a thumbnail tap
 * updates currentIndex and redraws the strip so the checked thumbnail follows. Tapping a video
 * page opens the file in another app, and Done hands control to the host activity's onDoneClick.
 */
package com.renvafen.albums.selector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.adapter.recycler.BaseAdapter;
import com.renvafen.adapter.recyclerview.ClickListeners;
import com.renvafen.adapter.recycler.holder.BaseViewHolder;
import com.renvafen.albums.selector.bean.Album;
import com.renvafen.common.R;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class AlbumPreviewFragment extends BaseFragment {
    private ViewPager previewPager;
    private TextView doneButton;
    private RecyclerView selectedList;
    private List<Album> previewAlbums;
    private ThumbAdapter thumbAdapter;
    private AlbumSelectCallback listener;
    private int currentIndex = 0;

    public static BaseFragment newInstance(Bundle bundle) {
        BaseFragment fragment = new AlbumPreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openVideo(String filename) {
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(filename);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.priratec.hundredmetres.fileProvider", file);
            intent.addFlags(1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intent.setDataAndType(contentUri, "video/*");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The Done label counts the whole preview list, not the current page; three albums give
        // "完成(3)", and a missing argument gives 0.
        int count = (previewAlbums != null) ? previewAlbums.size() : 0;
        doneButton.setText(String.format("完成(%1$s)", count));
        // Without a list, neither the pager nor the strip gets an adapter, so both stay empty.
        if (previewAlbums != null) {
            PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter();
            previewPager.setAdapter(pagerAdapter);
            previewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // A swipe moves the shared index first, so the strip redraw checks the new
                    // thumbnail and the strip scrolls to keep it visible.
                    currentIndex = position;
                    thumbAdapter.notifyDataSetChanged();
                    selectedList.smoothScrollToPosition(position);
                }
            });
            setupThumbList(previewAlbums);
        }
    }

    private void setupThumbList(List<Album> data) {
        // The adapter is built only once and keeps the list it was first given; later calls only
        // redraw it.
        if (thumbAdapter == null) {
            thumbAdapter = new ThumbAdapter(mContext, data, R.layout.list_item_album_selected);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedList.setLayoutManager(layoutManager);
            selectedList.setAdapter(thumbAdapter);
            thumbAdapter.setOnItemClickListener(new ClickListeners.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the thumbnail already shown does nothing. Otherwise the index is set
                    // before the pager moves, so the onPageSelected that follows finds the same
                    // index and only redraws again.
                    if (currentIndex != position) {
                        currentIndex = position;
                        thumbAdapter.notifyDataSetChanged();
                        previewPager.setCurrentItem(position);
                    }
                }
            });
        } else {
            thumbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_albums_preview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStatusBarColor(R.color.title_bar_color);
        // The host activity must implement AlbumSelectCallback, or this cast throws
        // ClassCastException.
        listener = (AlbumSelectCallback) mActivity;

        ImageView backIcon = (ImageView) rootView.findViewById(R.id.iv_title_back);
        previewPager = (ViewPager) rootView.findViewById(R.id.vp_album_preview);
        selectedList = (RecyclerView) rootView.findViewById(R.id.rv_album_selected);
        doneButton = (TextView) rootView.findViewById(R.id.tv_select_done);

        // This is the same key the activity uses for its result list.
        previewAlbums = getArguments().getParcelableArrayList("select_result");

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDoneClick();
            }
        });
    }

    /**
     * Each page's view is its own key object: instantiateItem adds and returns it,
     * isViewFromObject compares by identity, and destroyItem removes it.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewAlbums.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Album album = previewAlbums.get(position);
            View itemView;
            // media type 2 is a video
            if (album.mediaType == 2)
                itemView = ToastUtils.inflate(mContext, R.layout.list_item_preview_video);
            else
                itemView = ToastUtils.inflate(mContext, R.layout.list_item_preview_image);
            // Only video pages react to taps, and they open the album's file.
            if (album.mediaType == 2) {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
                ToastUtils.loadImage(mContext, imageView, album.path, -1);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo(album.path);
                    }
                });
            } else {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_preview_image);
                ToastUtils.loadImage(mContext, imageView, album.path, -1);
            }
            container.addView(itemView);
            return itemView;
        }
    }

    private class ThumbAdapter extends BaseAdapter<Album> {
        ThumbAdapter(Context context, List<Album> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, Album item, int position) {
            holder.loadImage(R.id.iv_album_thumb, item.path, -1);
            // Only the thumbnail at the shared index shows as selected.
            holder.setSelected(R.id.iv_album_check, currentIndex == position);
        }
    }
}
