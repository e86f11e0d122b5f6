/*
 * Shows albums in a RecyclerView, each row with its first image loaded from a local path and a
 * "name(count)" label. setData supplies the list. Taps are reported by position to the
 * OnItemListener set through setItemListener.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.AlbumBean;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;

import java.io.File;
import java.util.List;

public class AlbumImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AlbumBean> list;
    OnItemListener onItemListener;

    public AlbumImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so the layout_ attributes on the XML root are not applied.
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.album_bean_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        imageViewHolder.bandData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public List<AlbumBean> getList() {
        return list;
    }

    public void setData(List<AlbumBean> list) {
        // Replaces the list without notifying RecyclerView, so the caller must trigger the
        // refresh.
        this.list = list;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView showFirstImage;
        TextView showAlbumName;
        RelativeLayout mRlAlbum;

        public ImageViewHolder(View itemView) {
            super(itemView);
            showFirstImage = itemView.findViewById(R.id.showFirstImage);
            showAlbumName = itemView.findViewById(R.id.showAlbumName);
            mRlAlbum = itemView.findViewById(R.id.rl_album);
        }

        private void bandData(int position) {
            AlbumBean bean = list.get(position);
            // getImageUrl is wrapped in a File, so it is read as a local file path.
            GlideApp.with(context)
                    .load(new File(bean.getImageUrl()))
                    .into(showFirstImage);
            // For example, an album named "Camera" with 42 images reads "Camera(42)".
            showAlbumName.setText(bean.getAlbumName() + "(" + bean.getImageNum() + ")");
            mRlAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemListener != null) {
                        // Reports the bind-time position. With no listener set, the tap does
                        // nothing.
                        onItemListener.imageItemListener(position);
                    }
                }
            });
        }
    }

    public interface OnItemListener {
        void imageItemListener(int position);
    }

    public void setItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }
}
