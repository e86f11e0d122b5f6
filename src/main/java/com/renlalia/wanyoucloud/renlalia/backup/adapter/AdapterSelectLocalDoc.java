/*
 * Lists local album folders as RecyclerView rows, each with a check icon, a folder name and a
 * photo count, and lets the user pick which folders to back up. Selections live in pathMap, which
 * maps each chosen local folder path to the remote folder name it will be backed up under; the
 * caller supplies that map and it is changed in place. Row order comes from keyList, which
 * generateKeyList builds from the keys of albumsAndPhotos, moving the camera albums on internal
 * storage and on the SD card to the front. When a chosen folder's name is already used as a remote
 * name, a dialog asks whether to merge into that folder or type a new name, and the answer
 * completes the selection.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.imageutils.ImageLoader;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSelectLocalDoc extends RecyclerView.Adapter<AdapterSelectLocalDoc.MyTVHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Keys are album folder paths and values are the photo paths in each album; getItemCount reads
     * its size and generateKeyList reads its keys.
     */
    private Map<String, List<String>> albumsAndPhotos;
    private ImageLoader mLoader;
    /**
     * Row order used by onBindViewHolder and the selection methods. It stays empty until
     * generateKeyList runs, and it must be rebuilt whenever albumsAndPhotos changes so that it
     * holds the same keys getItemCount counts.
     */
    private List<String> keyList = new ArrayList<String>();

    /**
     * Maps a local folder path to its remote folder name; a key being present means the row is
     * checked. Several keys may share one value after the user chooses to merge.
     */
    private HashMap<String, String> pathMap;

    private String systemAlbumPath; // 系统相册路径
    /**
     * Null when there is no SD card or its DCIM/Camera folder does not exist; checkIsSdCardAlbum
     * treats null as never matching.
     */
    private String sdCardAlbumPath; // SD卡相册路径

    private static final String TAG = "LocalAlbum";

    private BitmapFactory.Options options = new BitmapFactory.Options();

    private int imageViewWidth = 100;
    private boolean isGridViewIdle = true;

    public AdapterSelectLocalDoc(Context context, Map<String, List<String>> albumsPhotos, HashMap<String, String> map) {
        this.context = context;
        this.albumsAndPhotos = albumsPhotos;
        this.pathMap = map;
        mLayoutInflater = LayoutInflater.from(context);

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        imageViewWidth = wm.getDefaultDisplay().getWidth();

        mLoader = ImageLoader.getInstance(context);

        // 获取系统相册路径
        systemAlbumPath = getSystemAlbumPath();
        // 获取SD卡相册路径
        sdCardAlbumPath = getSdCardAlbumPath();
    }

    /**
     * 返回系统相册文件夹路径
     */
    private String getSystemAlbumPath() {
        // Joins the public DCIM directory with Camera. The result has no trailing separator, which
        // is why both check methods strip one from the path they compare.
        String systemPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File file = new File(systemPath, "Camera");
        return file.getAbsolutePath();
    }

    /**
     * 返回TF卡上相册文件夹的路径，如果不存在返回为空
     */
    private String getSdCardAlbumPath() {
        if (MyLocalHostServer.getInstance().isHasSdcard()) {
            String photosPath = MyLocalHostServer.getInstance().getSdcardRootDir().appendPath("DCIM/Camera");
            File photosFolder = new File(photosPath);
            if (photosFolder.exists()) {
                return photosFolder.getAbsolutePath();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public MyTVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_backup_select_album_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(MyTVHolder holder, int position) {
        // Rows are read through keyList rather than the map, so the user sees the front-sorted
        // order from generateKeyList.
        String albumPath = keyList.get(position);
        if (checkIsInSelectedSet(albumPath)) {
            holder.mIvCheck.setImageResource(R.drawable.icon_check_list);
        } else {
            holder.mIvCheck.setImageResource(R.drawable.icon_uncheck_list);
        }

        StringBuilder builder = new StringBuilder();

        holder.text_name.setText(FileUtil_lenovo.getFolderName(albumPath));

        if (checkIsSystemAlbum(albumPath)) {
        } else if (checkIsSdCardAlbum(albumPath)) {
        }

        // The count comes from the album's photo list: a missing or empty list shows (0), and an
        // album of 12 photos shows (12).
        List<String> list = albumsAndPhotos.get(albumPath);

        holder.iv_thumbnail.setBackgroundResource(R.drawable.nas_style_icon_word_big_lenovo);

        if (list == null || list.size() == 0) {
            builder.append("(0)");
        } else {
            builder.append("(");
            builder.append(String.valueOf(list.size()));
            builder.append(")");
        }

        holder.text_count.setText(builder.toString());

        holder.mIvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the map, not from keyList, so the two must hold the same keys; see
        // generateKeyList.
        return albumsAndPhotos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setGridViewIdle(boolean idle) {
        isGridViewIdle = idle;
    }

    /**
     * Call this after albumsAndPhotos is filled and before the list is shown. Camera albums are
     * inserted at index 0, so keys met in the order A, system Camera, B, SD Camera give the list
     * SD Camera, system Camera, A, B. Both camera albums go first, in reverse of the order they
     * were met.
     */
    public void generateKeyList() {
        keyList.clear();

        // 系统相册和SD卡相册排在最前面
        for (String file : albumsAndPhotos.keySet()) {
            if (checkIsSdCardAlbum(file) || checkIsSystemAlbum(file)) {
                keyList.add(0, file);
            } else {
                keyList.add(file);
            }
        }
    }

    private boolean checkIsSystemAlbum(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }
        // One trailing separator is dropped, so a key such as .../DCIM/Camera/ still equals the
        // stored path, which has none.
        if (folderPath.endsWith(File.separator)) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        if (systemAlbumPath.equals(folderPath)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkIsSdCardAlbum(String folderPath) {
        // Checked first because sdCardAlbumPath is null when no SD card album was found.
        if (TextUtils.isEmpty(sdCardAlbumPath)) {
            return false;
        }

        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }
        if (folderPath.endsWith(File.separator)) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }

        if (sdCardAlbumPath.equals(folderPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断给定path是否在选中set中
     */
    private boolean checkIsInSelectedSet(String absolutePath) {
        // Matches the exact path string only, so a path that differs by a trailing separator
        // counts as unselected.
        return pathMap.keySet().contains(absolutePath);
    }

    /**
     * 判断给定folderName是否已被用作远程文件夹名
     */
    private boolean checkIsRemoteFolderExists(String folderName) {
        // Compares against every remote name chosen so far, including names typed into
        // promptNewDir.
        if (pathMap.values().contains(folderName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for an empty keyList, since no album is left unselected.
     */
    public boolean isAllAlbumSelected() {
        if (keyList == null) {
            return false;
        }
        for (int i = 0; i < keyList.size(); i++) {
            if (!checkIsInSelectedSet(keyList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 全选
     */
    public void selectAll() {
        if (keyList == null) {
            return;
        }
        // Each unselected album is added directly under its own folder name, without the
        // duplicate-name check or dialog that toggleSelection uses. Albums already selected keep
        // the remote name they have.
        for (int i = 0; i < keyList.size(); i++) {
            String path = keyList.get(i);
            if (!checkIsInSelectedSet(path)) {
                String folderName = FileUtil_lenovo.getFolderName(path);
                pathMap.put(path, folderName);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 全部取消选中
     */
    public void unSelectAll() {
        if (pathMap == null) {
            return;
        }
        // Empties the caller's map itself, so every selection, including renamed ones, is lost.
        pathMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Deselects a checked album. For an unchecked album, a free folder name is stored at once,
     * while a name already in use hands the choice to promptReduplicatedFolder and leaves pathMap
     * unchanged until a dialog callback runs.
     */
    public void toggleSelection(int position) {
        String path = keyList.get(position);
        if (checkIsInSelectedSet(path)) {
            pathMap.remove(path);
        } else {
            String folderName = FileUtil_lenovo.getFolderName(path);
            if (checkIsRemoteFolderExists(folderName)) {
                promptReduplicatedFolder(path, folderName);
            } else {
                pathMap.put(path, folderName);
            }
        }
        // Runs even while a dialog is still open; the dialog callbacks refresh again once they
        // change pathMap.
        notifyDataSetChanged();
    }

    /**
     * 提示已有相同文件名的文件夹
     */
    private void promptReduplicatedFolder(final String path, final String folderName) {
        DialogAlert.CancelCallback cancel = new DialogAlert.CancelCallback() {
            @Override
            public void cancel() {
                // Choosing a custom name opens the edit dialog with the clashing name filled in.
                promptNewDir(path, folderName);
            }
        };

        DialogAlert.ConfirmCallback confirm = new DialogAlert.ConfirmCallback() {
            @Override
            public void confirm() {
                // Merging keeps the clashing name, so two local folders end up backed up to one
                // remote folder.
                pathMap.put(path, folderName);
                notifyDataSetChanged();
            }
        };
        DialogAlert.Builder builder = new DialogAlert.Builder(context);
        builder.setTitle(context.getString(R.string.backup_select_prompt_dir_exists, folderName)).showSubTitle(R.string.backup_select_prompt_whether_merge).showBoldText(false).setCancelPrompt(R.string.backup_select_prompt_customized_dir_name).setConfirmPrompt(R.string.backup_select_prompt_merge).setCancelCallback(cancel).setConfirmCallback(confirm).show();
    }

    /**
     * 设置新的本地路径备份到的远程路径名
     */
    private void promptNewDir(final String path, final String defaultName) {
        DialogEditText.ConfirmCallback confirm = new DialogEditText.ConfirmCallback() {
            @Override
            public void confirm(String etName) {
                // Blank and whitespace-only names are rejected and nothing is stored.
                if (TextUtils.isEmpty(etName) || TextUtils.isEmpty(etName.trim())) {
                    Toast.makeText(context, R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                } else {
                    //名称最长限制
                    try {
                        // The limit counts UTF-8 bytes, not characters: a name of 78 Chinese
                        // characters takes 234 bytes and passes, while 79 take 237 and are
                        // rejected.
                        if (etName.getBytes("UTF-8").length > 235) {
                            Toast.makeText(context, context.getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so in practice this branch is
                        // not reached.
                        e.printStackTrace();
                    }

                    //增加非法输入限制
                    if (!FileUtil_lenovo.isFolderLegal(etName)) {
                        Toast.makeText(context, context.getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                    } else {
                        // On a clash with the typed name, the merge prompt reopens with the
                        // typed name.
                        if (checkIsRemoteFolderExists(etName)) {
                            promptReduplicatedFolder(path, etName);
                        } else {
                            // Nothing was stored for this path before this point, so the row turns
                            // checked only now.
                            pathMap.put(path, etName);
                            notifyDataSetChanged();
                        }
                    }
                }

            }
        };
        DialogEditText.Builder builder = new DialogEditText.Builder(context);
        builder.setTitle(R.string.backup_select_prompt_set_new_dir).showBoldText(false).setContentText(defaultName).setConfirmCallback(confirm).show();
    }

    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        TextView text_name;
        TextView text_count;
        ImageView mIvCheck;

        /**
         * Looks up the four row views once for each inflated row, so binding does not search the
         * view tree again.
         */
        MyTVHolder(View itemView) {
            super(itemView);
            iv_thumbnail = itemView.findViewById(R.id.imageView);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_count = (TextView) itemView.findViewById(R.id.text_count);
            mIvCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
