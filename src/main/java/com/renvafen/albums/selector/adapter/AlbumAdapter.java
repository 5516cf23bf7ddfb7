/*
 * Backs a grid of media thumbnails for picking, with an optional camera tile at position 0 that
 * shifts every album one slot down. Selection is an ordered list of Album, matched by path
 * ignoring case. setAlbumSelected appends or removes an entry and refreshes, and each item's index
 * in that list becomes the number on its badge. Camera and thumbnail clicks go to
 * OnAlbumActionListener. The show* setters do not refresh on their own, so they take effect on the
 * next notifyDataSetChanged, such as the one in setAlbums.
 */
package com.renvafen.albums.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.albums.selector.bean.Album;
import com.renvafen.albums.selector.utils.TimeUtils;
import com.renvafen.common.R;
import com.renvafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件列表适配器
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera, showCheck, showMask;

    /**
     * Backing data in display order, excluding the camera tile; setAlbums clears and refills it.
     */
    private List<Album> albums = new ArrayList<>();
    private OnAlbumActionListener listener;
    /**
     * Ordered by selection time: the first album selected sits at index 0 and shows badge "1".
     */
    private List<Album> selectedAlbums = new ArrayList<>();

    public AlbumAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The camera tile takes one extra slot, so 10 albums with the camera shown give 11 rows.
        return showCamera ? albums.size() + 1 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is only the camera tile at position 0 when it is shown; every other row is type
        // 1.
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The camera row is inflated on every call and never reuses convertView.
            convertView = inflater.inflate(R.layout.list_item_camera, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
            // A null tag marks this view as holding no ItemHolder, so if it is recycled into an
            // album row, the check below inflates a fresh album layout instead of casting a null
            // tag.
            convertView.setTag(null);
        } else if (type == 1) {
            ItemHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.list_item_album, parent, false);
                holder = new ItemHolder(context, convertView, listener);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            Album album = getAlbum(position);
            // contains and indexOf go through Album.equals, so a selected album with the same path
            // in other letter case also counts; index is -1 when the album is not selected.
            boolean select = selectedAlbums.contains(album);
            int index = selectedAlbums.indexOf(album);
            // 未开启蒙板时, 未选中的都显示蒙板;
            // 开启后, 已有选中项时只对非图片(类型不为1)显示蒙板
            boolean mask = !showMask || (selectedAlbums.size() > 0 && album.mediaType != 1);

            // The mask flag becomes the holder's showMask. With masking off, every unchecked item
            // gets the overlay. With masking on, an unchecked item is overlaid only once something
            // is selected and its mediaType is not 1.
            holder.bind(album, position, showCheck, select, index, mask);
        }

        return convertView;
    }

    public Album getAlbum(int position) {
        // With the camera shown, position 3 maps to albums index 2 and position 0 gives null;
        // without it, positions map directly.
        return showCamera ? position == 0 ? null : albums.get(position - 1) : albums.get(position);
    }

    public List<Album> getSelectedAlbums() {
        // Returns the live list itself, so caller changes alter the selection without a refresh.
        return selectedAlbums;
    }

    public void setOnAlbumActionListener(OnAlbumActionListener listener) {
        this.listener = listener;
    }

    public void setAlbumSelected(Album album, boolean check) {
        if (!check) {
            // remove drops the first entry with an equal path; add does not check for an existing
            // entry.
            selectedAlbums.remove(album);
        } else {
            selectedAlbums.add(album);
        }
        // Refreshing renumbers every badge: with three selected, removing the first turns the
        // other two into "1" and "2".
        notifyDataSetChanged();
    }

    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        // Selection is cleared together with the data because it refers to the previous list.
        this.selectedAlbums.clear();

        if (albums != null && albums.size() > 0) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public interface OnAlbumActionListener {

        void onCameraClick();

        /**
         * position is the adapter position, which includes the camera offset, so resolve it with
         * getAlbum.
         */
        void onAlbumCheck(int position);
    }

    private static class ItemHolder {

        int position;
        Context context;
        ImageView thumb;
        TextView checkBadge;
        TextView durationView;
        View mask;
        OnAlbumActionListener listener;

        ItemHolder(Context context, View itemView, OnAlbumActionListener listener) {

            this.context = context;
            // The listener is captured here, so setting a new listener later does not reach
            // holders that already exist.
            this.listener = listener;

            thumb = (ImageView) itemView.findViewById(R.id.iv_album_thumb);
            checkBadge = (TextView) itemView.findViewById(R.id.tv_album_check);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_duration);
            mask = itemView.findViewById(R.id.view_album_mask);

            itemView.setTag(this);

            // The click reads the position field, which bind updates on each reuse, so a recycled
            // view reports its current row.
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ItemHolder.this.listener != null) {
                        ItemHolder.this.listener.onAlbumCheck(position);
                    }
                }
            });
        }

        void bind(Album album, int position, boolean showCheck, boolean isCheck, int selectedPosition, boolean showMask) {
            // 显示图片
            ToastUtils.loadImage(context, thumb, album.path, R.drawable.default_image_place);
            // 如果mediaType为视频类型(2),就显示 视频时长
            durationView.setVisibility(album.mediaType == 2 ? View.VISIBLE : View.GONE);
            durationView.setText(TimeUtils.formatDuration(album.duration));

            // 如果没有开启,就不显示bg
            checkBadge.setVisibility(showCheck ? View.VISIBLE : View.GONE);
            // 图片和视频不同的bg
            checkBadge.setBackgroundResource(album.mediaType == 2 ?
                    R.drawable.album_check_selector :
                    R.drawable.album_check_selector2);
            // isCheck drives the selector drawable's selected state.
            checkBadge.setSelected(isCheck);
            // 只对非视频显示数字
            checkBadge.setText(album.mediaType != 2 && isCheck ? String.valueOf(selectedPosition + 1) : null);

            // The overlay is hidden for checked items and whenever showMask is false.
            mask.setVisibility(isCheck || !showMask ? View.GONE : View.VISIBLE);

            this.position = position;
        }
    }

}
