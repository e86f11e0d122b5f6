/*
 * Lists local audio folders in a RecyclerView so the user can choose which to back up and what
 * remote folder name each uses. It uses the same album item layout, but shows a fixed sound icon
 * instead of a cover image. Like the album picker, it adds empty entries for the camera folders to
 * the caller's map and moves them to the front. generateKeyList has to be called before the list
 * is drawn so that keyList and the map agree in size. Choices go into the shared pathMap, which
 * maps local path to remote name, and a duplicate remote name triggers a merge-or-rename dialog
 * loop.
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

public class AdapterSelectLocalAudio extends RecyclerView.Adapter<AdapterSelectLocalAudio.MyTVHolder> {
    private Context context;
    private final static String TAG = "LocalAlbum";
    /**
     * Caller's map from folder path to audio file paths, where only the list size is shown. The
     * constructor adds keys to it.
     */
    private Map<String, List<String>> albumsAndPhotos;
    private List<String> keyList = new ArrayList<>();
    /**
     * Selection state shared with the caller: the key is the local folder path and the value is
     * the remote folder name.
     */
    private HashMap<String, String> pathMap;
    private LayoutInflater mLayoutInflater;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private int imageViewWidth = 100;
    private boolean isGridViewIdle = true;



    private String systemAlbumPath;


    private String sdCardAlbumPath;
    private ImageLoader mLoader;


    /**
     * Stores the inputs, reads the display width, obtains the shared ImageLoader, and pre-adds the
     * DCIM camera folders with empty lists, so they appear in this audio list even with no files.
     */
    public AdapterSelectLocalAudio(Context context, Map<String, List<String>> albumsAndPhotos,
                                   HashMap<String, String> pathMap) {
        this.context = context;
        this.albumsAndPhotos = albumsAndPhotos;
        this.pathMap = pathMap;
        mLayoutInflater = LayoutInflater.from(context);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        imageViewWidth = wm.getDefaultDisplay().getWidth();

        mLoader = ImageLoader.getInstance(context);
        systemAlbumPath = getSystemAlbumPath();
        sdCardAlbumPath = getSdCardAlbumPath();

        if (!this.albumsAndPhotos.containsKey(systemAlbumPath)) {
            this.albumsAndPhotos.put(systemAlbumPath, new ArrayList<String>());
        }
        // The SD-card camera entry is added only when a real path was resolved, because that
        // method can return null.
        if (!TextUtils.isEmpty(sdCardAlbumPath)) {
            if (!this.albumsAndPhotos.containsKey(sdCardAlbumPath)) {
                this.albumsAndPhotos.put(sdCardAlbumPath, new ArrayList<String>());
            }
        }
    }

    private String getSystemAlbumPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        return new File(path, "Camera").getAbsolutePath();
    }

    /**
     * Yields the SD card's DCIM/Camera directory only when the card is reported present and the
     * directory exists, and null otherwise.
     */
    private String getSdCardAlbumPath() {
        // 明确判断有SD卡
        if (MyLocalHostServer.getInstance().isHasSdcard()) {
            String path = MyLocalHostServer.getInstance().getSdcardRootDir().appendPath("DCIM/Camera");
            File file = new File(path);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    @Override
    public MyTVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_backup_select_album_folder, parent, false));
    }

    /**
     * Each row gets its check icon from pathMap, its name from the last path segment, the sound
     * icon as background, and "(n)" or "(0)" as the file count.
     */
    @Override
    public void onBindViewHolder(MyTVHolder holder, final int position) {
        final String folderPath = keyList.get(position);
        if (checkIsInSelectedSet(folderPath)) {
            holder.mIvCheck.setImageResource(R.drawable.icon_check_list);
        } else {
            holder.mIvCheck.setImageResource(R.drawable.icon_uncheck_list);
        }

        StringBuilder stringBuilder = new StringBuilder();
        holder.text_name.setText(FileUtil_lenovo.getFolderName(folderPath));
        List<String> imagePaths = albumsAndPhotos.get(folderPath);
        // 设置列表封面图标
        holder.iv_thumbnail.setBackgroundResource(R.drawable.nas_style_icon_sound_big_lenovo);
        if (imagePaths != null && imagePaths.size() != 0) {
            stringBuilder.append("(");
            stringBuilder.append(String.valueOf(imagePaths.size()));
            stringBuilder.append(")");

        } else {
            stringBuilder.append("(0)");
        }
        holder.text_count.setText(stringBuilder.toString());
        // The position captured here stays valid only while keyList is unchanged, and each change
        // triggers notifyDataSetChanged so rows rebind.
        holder.mIvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
    }

    /**
     * Uses the map size, so keyList must have been regenerated after any change to the map.
     */
    @Override
    public int getItemCount() {
        return albumsAndPhotos.size();
    }

    public void setGridViewIdle(boolean flag) {
        isGridViewIdle = flag;
    }

    /**
     * 保证在adapter的数据被更新前调用该方法
     */
    public void generateKeyList() {
        keyList.clear();
        for (String root : albumsAndPhotos.keySet()) {
            if (checkIsSdCardAlbum(root) || checkIsSystemAlbum(root)) {
                keyList.add(0, root);
                continue;
            }
            keyList.add(root);
        }
    }

    /**
     * Drops a single trailing separator before comparing with the internal camera path, which is
     * stored without one.
     */
    private boolean checkIsSystemAlbum(String root) {
        if (TextUtils.isEmpty(root)) return false;
        if (root.endsWith(File.separator)) {
            root = root.substring(0, root.length() - 1);

        }
        return systemAlbumPath.equals(root);
    }

    /**
     * Returns false when no SD camera path exists, as well as for empty input.
     */
    private boolean checkIsSdCardAlbum(String root) {
        if (TextUtils.isEmpty(sdCardAlbumPath)) return false;
        if (TextUtils.isEmpty(root)) return false;
        if (root.endsWith(File.separator)) {
            root = root.substring(0, root.length() - 1);

        }
        return sdCardAlbumPath.equals(root);
    }

    private boolean checkIsInSelectedSet(String fullPathName) {
        return pathMap.keySet().contains(fullPathName);
    }

    /**
     * Searches the chosen remote names, so a match means another folder is already being backed up
     * under this name.
     */
    private boolean checkIsRemoteFolderExists(String folderName) {
        return pathMap.values().contains(folderName);
    }

    /**
     * Returns false at the first unselected folder, and true when every key is in pathMap or the
     * list is empty.
     */
    public boolean isAllAlbumSelected() {
        if (keyList == null) return false;
        for (int i = 0; i < keyList.size(); ++i) {
            if (!checkIsInSelectedSet(keyList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills in each missing folder with its own folder name and skips the duplicate-name dialog,
     * so several folders can share one remote name.
     */
    public void selectAll() {
        if (keyList == null) return;
        for (int i = 0; i < keyList.size(); ++i) {
            String fullPathName = keyList.get(i);
            if (!checkIsInSelectedSet(fullPathName)) {
                String folderName = FileUtil_lenovo.getFolderName(fullPathName);
                pathMap.put(fullPathName, folderName);
            }
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        if (pathMap == null) return;
        pathMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * An unselected folder whose name is already taken is not stored here; the choice is made
     * later in promptReduplicatedFolder.
     */
    public void toggleSelection(int position) {
        final String fullPathName = keyList.get(position);
        if (checkIsInSelectedSet(fullPathName)) {
            // 现在已经是选中的了，则当前点击的操作是取消选择
            pathMap.remove(fullPathName);
        } else {
            final String folderName = FileUtil_lenovo.getFolderName(fullPathName);
            if (checkIsRemoteFolderExists(folderName)) {
                promptReduplicatedFolder(fullPathName, folderName);
            } else {
                pathMap.put(fullPathName, folderName);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The confirm button merges by storing the existing name. The cancel button moves to
     * promptNewDir with that name as the starting text.
     */
    private void promptReduplicatedFolder(final String fullPathName, final String folderName) {
        DialogAlert.CancelCallback cancelCallback = new DialogAlert.CancelCallback() {
            @Override
            public void cancel() {
                promptNewDir(fullPathName, folderName);
            }
        };
        DialogAlert.ConfirmCallback confirmCallback = new DialogAlert.ConfirmCallback() {
            @Override
            public void confirm() {
                pathMap.put(fullPathName, folderName);
                notifyDataSetChanged();
            }
        };
        new DialogAlert.Builder(context)
                .setTitle(context.getString(R.string.backup_select_prompt_dir_exists, folderName))
                .showSubTitle(R.string.backup_select_prompt_whether_merge)
                .showBoldText(false)
                .setCancelPrompt(R.string.backup_select_prompt_customized_dir_name)
                .setConfirmPrompt(R.string.backup_select_prompt_merge)
                .setCancelCallback(cancelCallback)
                .setConfirmCallback(confirmCallback)
                .show();
    }

    /**
     * The typed name must be non-blank, at most 235 bytes in UTF-8 (for example 117 two-byte
     * characters make 234 and pass), and accepted by isFolderLegal. A name that is already taken
     * sends the user back to the merge prompt.
     */
    private void promptNewDir(final String fullPathName, String newName) {
        DialogEditText.ConfirmCallback confirmCallback = new DialogEditText.ConfirmCallback() {
            @Override
            public void confirm(String dirName) {
                if (!TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(dirName.trim())) {
                    try {
                        if (dirName.getBytes("UTF-8").length > 235) {
                            Toast.makeText(context, context.getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!FileUtil_lenovo.isFolderLegal(dirName)) {
                        Toast.makeText(context, context.getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A typed name that is already taken opens the merge prompt again for the
                    // typed name.
                    if (checkIsRemoteFolderExists(dirName.toString())) {
                        promptReduplicatedFolder(fullPathName, dirName.toString());
                    } else {
                        pathMap.put(fullPathName, dirName.toString());
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                }
            }
        };

        new DialogEditText.Builder(context)
                .setTitle(R.string.backup_select_prompt_set_new_dir)
                .showBoldText(false)
                .setContentText(newName)
                .setConfirmCallback(confirmCallback)
                .show();
    }

    /**
     * Caches the four item views so binding does not repeat the lookups.
     */
    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        TextView text_name;
        TextView text_count;
        ImageView mIvCheck;
        MyTVHolder(View view) {
            super(view);
            iv_thumbnail = (ImageView) view.findViewById(R.id.imageView);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_count = (TextView) view.findViewById(R.id.text_count);
            mIvCheck = (ImageView) view.findViewById(R.id.iv_check);
        }
    }
}
