/*
 * Backs a RecyclerView of local folders for backup selection, one row per key of a caller-supplied
 * map from folder path to file paths, showing name, file count, a thumbnail of the first file and
 * a check mark. Selection lives in the shared pathMap, which maps each chosen local path to its
 * remote folder name. Toggling, select-all and the dialogs write there and then refresh the list.
 * generateKeyList must run before binding, since rows are read from keyList while the item count
 * comes from the map. A remote name that is already taken leads to a merge-or-rename dialog loop.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;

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

public class AdapterSelectLocalVideoFolder extends RecyclerView.Adapter<AdapterSelectLocalVideoFolder.MyTVHolder> {
    private final static String  TAG = "VideoFolder";
    private Context context;
    /** map<directory,videoPaths> */
    private Map<String,List<String>> albumsAndPhotos;
    /**
     * Shared with the caller: each key is a selected local folder path and its value is the remote
     * folder name it backs up into, so a path is selected exactly when it is a key here.
     */
    private HashMap<String, String> pathMap;
    /**
     * Display order of the map's keys, rebuilt by generateKeyList; adapter positions index into
     * it.
     */
    private List<String> keyList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private ImageLoader mLoader;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Replaced in the constructor by the screen width, which is then used as both width and height
     * for thumbnail requests.
     */
    private int imageViewWidth = 100 ;
    private boolean isGridViewIdle = true;
    private String systemAlbumPath;
    private String sdCardAlbumPath;

    /**
     * Keeps the given map itself and adds empty entries to it, so the camera folders appear as
     * rows even with no files. The primary camera folder is always added; the SD-card one only
     * when getSdCardAlbumPath found it.
     */
    public AdapterSelectLocalVideoFolder(Context context, Map<String, List<String>> albumsAndPhotos,  HashMap<String, String> pathMap) {
        this.context = context;
        this.albumsAndPhotos = albumsAndPhotos;
        this.pathMap = pathMap;
        mLayoutInflater = LayoutInflater.from(context);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        imageViewWidth = wm.getDefaultDisplay().getWidth();
        mLoader = ImageLoader.getInstance(context);
        systemAlbumPath = getSystemAlbumPath();
        sdCardAlbumPath = getSdCardAlbumPath();
        // 为确保系统相册和SD卡相册都能显示，在map中将之加入到相册路径中。
        if (!this.albumsAndPhotos.containsKey(systemAlbumPath)) {
            this.albumsAndPhotos.put(systemAlbumPath, new ArrayList<String>());
        }
        if (!TextUtils.isEmpty(sdCardAlbumPath) && !this.albumsAndPhotos.containsKey(sdCardAlbumPath)) {
            this.albumsAndPhotos.put(sdCardAlbumPath, new ArrayList<String>());
        }
    }

    private String getSystemAlbumPath() {
        String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File file = new File(dcimPath, "Camera");
        return file.getAbsolutePath();
    }

    /**
     * Returns null when there is no SD card or its DCIM/Camera folder does not exist; null makes
     * the constructor and checkIsSdCardAlbum skip the SD-card album.
     */
    private String getSdCardAlbumPath() {
        if (MyLocalHostServer.getInstance().isHasSdcard()) {
            SmartPath sdCardRootDir = MyLocalHostServer.getInstance().getSdcardRootDir();
            String cameraPath = sdCardRootDir.appendPath("DCIM/Camera");
            File file = new File(cameraPath);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    @Override
    public AdapterSelectLocalVideoFolder.MyTVHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_backup_select_album_folder, viewGroup, false);
        AdapterSelectLocalVideoFolder.MyTVHolder holder = new AdapterSelectLocalVideoFolder.MyTVHolder(view);
        return holder;
    }

    class MyTVHolder extends RecyclerView.ViewHolder {
        TextView text_name;
        TextView text_count;
        ImageView iv_thumbnail;
        ImageView mIvCheck;

        MyTVHolder(View view) {
            super(view);
            iv_thumbnail = (ImageView) view.findViewById(R.id.imageView);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_count = (TextView) view.findViewById(R.id.text_count);
            mIvCheck = (ImageView) view.findViewById(R.id.iv_check);
        }

    }
    @Override
    public void onBindViewHolder(final AdapterSelectLocalVideoFolder.MyTVHolder holder, final int position) {
        final String key = keyList.get(position);

        //set select or not
        if (checkIsInSelectedSet(key)) {
            holder.mIvCheck.setImageResource(R.drawable.icon_check_list);
        } else {
            holder.mIvCheck.setImageResource(R.drawable.icon_uncheck_list);
        }

        StringBuilder builder = new StringBuilder();
        holder.text_name.setText(FileUtil_lenovo.getFolderName(key));
        List<String> dirList = albumsAndPhotos.get(key);
        // Empty folders, such as the camera folders added by the constructor, show (0) and clear
        // any image left over from a recycled row.
        if (dirList == null || dirList.size() == 0) {
            builder.append("(0)");
            holder.iv_thumbnail.setImageBitmap(null);
        } else {
            builder.append("(");
            builder.append(String.valueOf(dirList.size()));
            builder.append(")");
            String tempPhotoPath = dirList.get(0);
            // The view's tag is compared with the first path. When they match, the row already
            // shows this thumbnail and nothing is reloaded; otherwise the old image is cleared
            // first so a recycled row does not briefly show another folder's picture.
            String imageViewTag = (String) holder.iv_thumbnail.getTag();
            // imageView recycle
            if (!tempPhotoPath.equals(imageViewTag)) {
                Log.i(TAG, "uri = " + tempPhotoPath + "; tag = " + imageViewTag);
                holder.iv_thumbnail.setImageBitmap(null);

                //找到缓存，直接设置Bitmap，避免闪屏的情况
                Bitmap bmp = mLoader.loadBitmapFromMemCache(tempPhotoPath,
                    imageViewWidth, imageViewWidth);
                // A memory-cache hit is shown at once; on a miss, a video-thumbnail load is
                // requested instead.
                if (bmp != null) {
                    Log.i(TAG, "found in memory cache");
                    holder.iv_thumbnail.setImageBitmap(bmp);
                }else if(isGridViewIdle){
                    ImageLoader.getInstance(context).bindLocalVideoThumbnail(tempPhotoPath,
                        holder.iv_thumbnail,imageViewWidth,imageViewWidth);
                }
            }
        }
        holder.text_count.setText(builder.toString());

        // Captures this bind's position; rows are rebound after every selection change because
        // each change calls notifyDataSetChanged.
        holder.mIvCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleSelection(position);
            }
        });
    }

    /**
     * Counts map entries rather than keyList, so the two agree only after generateKeyList has run
     * on the current map.
     */
    @Override public int getItemCount() {
        return albumsAndPhotos.size();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Camera folders are inserted at index 0 so they come first. When both exist, whichever the
     * map yields later ends up on top, and other folders keep the map's iteration order.
     */
    public void generateKeyList() {
        keyList.clear();
        for (String key : albumsAndPhotos.keySet()) {
            if (checkIsSdCardAlbum(key) || checkIsSystemAlbum(key)) {
                keyList.add(0, key);
            } else {
                keyList.add(key);
            }
        }
    }

    /**
     * Drops one trailing separator before comparing, so .../DCIM/Camera/ and .../DCIM/Camera both
     * match; empty or null input never matches.
     */
    private boolean checkIsSystemAlbum(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return systemAlbumPath.equals(path);
    }

    private boolean checkIsSdCardAlbum(String path) {
        if (TextUtils.isEmpty(sdCardAlbumPath)) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return sdCardAlbumPath.equals(path);
    }

    private boolean checkIsInSelectedSet(String path) {
        return pathMap.keySet().contains(path);
    }

    /**
     * Scans the values, the remote names already assigned; this is how a clash between different
     * local folders is detected.
     */
    private boolean checkIsRemoteFolderExists(String folder) {
        return pathMap.values().contains(folder);
    }

    /**
     * 判断所有的本地目录是否已经全部选择。
     */
    public boolean isAllAlbumSelected() {
        // With no rows the loop never runs and the result is true.
        if (keyList == null) {
            return false;
        }
        for (int i = 0; i < keyList.size(); ++i) {
            String folder = keyList.get(i);
            if (!checkIsInSelectedSet(folder)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选中所有的文件目录进行备份。
     */
    public void selectAll() {
        if (keyList == null) {
            return;
        }
        for (int i = 0; i < keyList.size(); ++i) {
            String path = keyList.get(i);
            // Already selected folders keep their current, possibly user-chosen, remote name. New
            // ones get their plain folder name without the clash check that toggleSelection makes,
            // so two folders can share a remote name this way.
            if (!checkIsInSelectedSet(path)) {
                String folder = FileUtil_lenovo.getFolderName(path);
                pathMap.put(path, folder);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 不选中所有的文件目录进行备份。
     */
    public void unSelectAll() {
        if (pathMap == null) {
            return;
        }
        // Clears the shared map itself, so the caller sees the empty selection too.
        pathMap.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(final int position) {
        // Deselecting just drops the key. Selecting proposes the folder's own name; if another
        // selected folder already uses it, the decision goes to the dialog and nothing is stored
        // yet.
        final String path = keyList.get(position);
        if (checkIsInSelectedSet(path)) {
            pathMap.remove(path);
        } else {
            final String folder = FileUtil_lenovo.getFolderName(path);
            if (checkIsRemoteFolderExists(folder)) {
                promptReduplicatedFolder(path, folder);
            } else {
                pathMap.put(path, folder);
            }
        }
        // Also runs when a dialog was opened, so the row redraws unchecked until a dialog callback
        // stores the path and refreshes again.
        notifyDataSetChanged();
    }

    /**
     * Confirm merges by mapping this path to the same remote name, so both local folders back up
     * into one remote folder; cancel opens the rename dialog.
     */
    private void promptReduplicatedFolder(final String path, final String folder) {
        DialogAlert.CancelCallback cancelCallback = new DialogAlert.CancelCallback() {
            @Override
            public void cancel() {
                promptNewDir(path, folder);
            }
        };
        DialogAlert.ConfirmCallback confirmCallback = new DialogAlert.ConfirmCallback() {
            @Override
            public void confirm() {
                pathMap.put(path, folder);
                AdapterSelectLocalVideoFolder.this.notifyDataSetChanged();
            }
        };
        new DialogAlert.Builder(context)
                .setTitle(context.getString(R.string.backup_select_prompt_dir_exists, folder))
                .showSubTitle(R.string.backup_select_prompt_whether_merge)
                .showBoldText(false)
                .setCancelPrompt(R.string.backup_select_prompt_customized_dir_name)
                .setConfirmPrompt(R.string.backup_select_prompt_merge)
                .setCancelCallback(cancelCallback)
                .setConfirmCallback(confirmCallback)
                .show();
    }

    private void promptNewDir(final String path, final String folder) {
        DialogEditText.ConfirmCallback confirmCallback = new DialogEditText.ConfirmCallback() {
            @Override
            public void confirm(String folderName) {
                // Rejects, in order, names that are empty or whitespace, names over 235 UTF-8
                // bytes, and names isFolderLegal refuses. For example, 80 three-byte characters
                // make 240 bytes and are refused, while 78 make 234 and pass. Each rejection only
                // shows a toast and stores nothing.
                if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(folderName.trim())){
                    Toast.makeText(context, R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (folderName.getBytes("UTF-8").length > 235) {
                        Toast.makeText(context, context.getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                boolean folderLegal = FileUtil_lenovo.isFolderLegal(folderName);
                if (!folderLegal) {
                    Toast.makeText(context, context.getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A name that is still taken goes back to the merge prompt, which offers the
                // typed name.
                if (checkIsRemoteFolderExists(folderName)) {
                    promptReduplicatedFolder(path, folderName);
                } else {
                    pathMap.put(path, folderName);
                    notifyDataSetChanged();
                }
            }
        };
        new DialogEditText.Builder(context)
                .setTitle(R.string.backup_select_prompt_set_new_dir)
                .showBoldText(false)
                .setContentText(folder)
                .setConfirmCallback(confirmCallback)
                .show();
    }
}
