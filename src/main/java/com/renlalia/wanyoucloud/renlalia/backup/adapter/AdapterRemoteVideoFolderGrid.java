/*
 * Shows albums as grid cells, each with the album name, the number of videos and up to four
 * placeholder thumbnails. Albums come from a map of album name to video paths. keyList copies the
 * map's keys so a grid position can be turned into a key. notifyDataSetChanged rebuilds that copy
 * before refreshing, which keeps positions in step with the map.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.imageutils.ImageLoader;
import com.renlalia.wanyoucloud.imageutils.StreamDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterRemoteVideoFolderGrid extends BaseAdapter {

    private Context context;
    private StreamDownloader streamDownloader;
    private Map<String, List<String>> albumsAndVideos;
    private List<String> keyList;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private int imageViewWidth = 100;
    private boolean isGridViewIdle = true;
    private ImageLoader mLoader;

    public AdapterRemoteVideoFolderGrid(Context context, StreamDownloader streamDownloader, Map<String, List<String>> albumsAndVideos) {
        this.context = context;
        this.albumsAndVideos = albumsAndVideos;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Half the display width, so a 1080-pixel-wide display gives 540.
        imageViewWidth = width / 2;
        mLoader = ImageLoader.getInstance(context);

        this.streamDownloader = streamDownloader;
        generateKeyList();
    }

    @Override
    public int getCount() {
        // Counts the map itself, so keyList must match it in size; generateKeyList keeps the two
        // in step.
        return albumsAndVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_server_video_folders_grid, null);
            ImageView iv_thumbnail0 = (ImageView) convertView.findViewById(R.id.imageView0);
            ImageView iv_thumbnail1 = (ImageView) convertView.findViewById(R.id.imageView1);
            ImageView iv_thumbnail2 = (ImageView) convertView.findViewById(R.id.imageView2);
            ImageView iv_thumbnail3 = (ImageView) convertView.findViewById(R.id.imageView3);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_album_name);
            TextView tv_count = (TextView) convertView.findViewById(R.id.tv_album_count);
            holder.iv_thumbnail0 = iv_thumbnail0;
            holder.iv_thumbnail1 = iv_thumbnail1;
            holder.iv_thumbnail2 = iv_thumbnail2;
            holder.iv_thumbnail3 = iv_thumbnail3;
            holder.tv_name = tv_name;
            holder.tv_count = tv_count;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String key = keyList.get(position);
        holder.tv_name.setText(key);
        List<String> videoPaths = albumsAndVideos.get(key);
        // An album with no list in the map shows a count of 0 and four empty slots.
        int count = videoPaths == null ? 0 : videoPaths.size();
        holder.tv_count.setText(String.valueOf(count));
        // Every slot is set on each bind, including clearing unused ones, so a reused cell keeps
        // no image from the album it showed before.
        setAlbumImage(0, videoPaths, holder.iv_thumbnail0);
        setAlbumImage(1, videoPaths, holder.iv_thumbnail1);
        setAlbumImage(2, videoPaths, holder.iv_thumbnail2);
        setAlbumImage(3, videoPaths, holder.iv_thumbnail3);
        return convertView;
    }

    /**
     * A slot gets the video placeholder only when the album has more entries than the slot index.
     * With two videos, slots 0 and 1 show it and slots 2 and 3 are cleared.
     */
    private void setAlbumImage(int position, List<String> videoPaths, ImageView imageView) {
        if (videoPaths != null && videoPaths.size() > position) {
            imageView.setImageResource(R.drawable.backup_video);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Records whether the grid is scrolling; only the flag is stored.
     */
    public void setGridViewIdle(boolean isGridViewIdle) {
        this.isGridViewIdle = isGridViewIdle;
    }

    /**
     * Reuses the existing list and clears it before copying the keys, so no old keys remain. Order
     * follows the map's key iteration order.
     */
    public void generateKeyList() {
        if (keyList == null) {
            keyList = new ArrayList<>();
        } else {
            keyList.clear();
        }
        keyList.addAll(albumsAndVideos.keySet());
    }

    @Override
    public void notifyDataSetChanged() {
        generateKeyList();
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_thumbnail0, iv_thumbnail1, iv_thumbnail2, iv_thumbnail3;
        TextView tv_name, tv_count;
    }
}
