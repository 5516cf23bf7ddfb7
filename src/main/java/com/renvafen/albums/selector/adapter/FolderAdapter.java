/*
 * Lists media folders, each row showing the folder name, its item count, a cover taken from its
 * first album and a check mark on the row equal to selectedPosition. Row views are built once and
 * reused, with a FolderHolder stored as the view tag. selectedPosition starts at 0, so the first
 * folder is checked until a caller changes it, and changes trigger a refresh only when the value
 * differs.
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
import com.renvafen.albums.selector.bean.AlbumFolder;
import com.renvafen.common.R;
import com.renvafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹适配其
 */
public class FolderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Index into folders of the checked row; defaults to 0.
     */
    private int selectedPosition;
    private List<AlbumFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderHolder holder;

        // Any non-null convertView is taken to carry the FolderHolder tagged in its constructor.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
            holder = new FolderHolder(context, convertView);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        // Exactly one row is checked at a time: the row whose position equals selectedPosition.
        holder.bind(getFolder(position), position == selectedPosition);

        return convertView;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Setting the same index again skips the refresh.
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setFolders(List<AlbumFolder> folders) {
        // selectedPosition keeps its value across a replacement, so the same index stays checked
        // in the new list.
        this.folders.clear();

        if (folders != null && folders.size() > 0) {
            this.folders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    public AlbumFolder getFolder(int position) {
        // Out-of-range positions throw IndexOutOfBoundsException from the list.
        return folders.get(position);
    }

    private static class FolderHolder {

        ImageView cover, check;
        TextView name, count;
        Context context;

        FolderHolder(Context context, View itemView) {
            this.context = context;
            cover = (ImageView) itemView.findViewById(R.id.iv_folder_thumb);
            name = (TextView) itemView.findViewById(R.id.tv_folder_name);
            count = (TextView) itemView.findViewById(R.id.tv_folder_size);
            check = (ImageView) itemView.findViewById(R.id.iv_folder_check);

            itemView.setTag(this);
        }

        void bind(AlbumFolder folder, boolean isChecked) {

            // albums must be non-null here. An empty list shows count "0" and loads a null path,
            // which gives the placeholder cover.
            List<Album> albums = folder.albums;

            name.setText(folder.name);
            count.setText(String.valueOf(albums.size()));

            check.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            // 显示图片
            ToastUtils.loadImage(context,cover, albums.isEmpty() ? null : albums.get(0).path, R.drawable.default_image_place);
        }
    }

}
