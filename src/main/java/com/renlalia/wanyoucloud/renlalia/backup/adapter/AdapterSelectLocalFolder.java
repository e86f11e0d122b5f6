/*
 * Shows the entries of one local directory in a ListView and lets the user pick folders to add as
 * new backup roots. Two maps supplied by the caller, both mapping a local path to a remote folder
 * name, are read and changed in place: originPathMap holds folders already backed up, which cannot
 * be picked, and newAddPathMap holds the picks made here. A pick is refused with a dialog when it
 * lies inside or around a backup root in either map. A name already used as a remote name in
 * either map leads to the merge-or-rename dialogs before anything is stored. Files are listed but
 * can never be selected.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogMessage;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterSelectLocalFolder extends BaseAdapter {

    private Context context;
    private List<File> fileList = new ArrayList<>();
    private HashMap<String, String> originPathMap;
    private HashMap<String, String> newAddPathMap;
    private static final int NAME_TEXT_MARGINS = 110;

    public AdapterSelectLocalFolder(Context context, List<File> fileList, HashMap<String, String> originPathMap, HashMap<String, String> newAddPathMap) {
        this.context = context;
        this.fileList = fileList;
        this.originPathMap = originPathMap;
        this.newAddPathMap = newAddPathMap;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder in the view tag, so the view lookups happen only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_select_file_folder, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);

            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            holder.iv_select = iv_select;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        File item = fileList.get(position);
        String path = item.getAbsolutePath();
        holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(item.getName(), item.isDirectory()));
        adjustFileName(holder.tv_name, item.getName());

        // 只有未备份过的文件夹可以选择
        if (!item.isDirectory() || checkIsInOriginSet(path)) {
            // INVISIBLE rather than GONE keeps the icon's space, so names line up in rows with and
            // without a check box.
            holder.iv_select.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_select.setVisibility(View.VISIBLE);
            holder.iv_select.setSelected(checkIsInNewAddedSet(path));
            // A new listener is set on every bind, so a recycled icon toggles the position it now
            // shows.
            holder.iv_select.setOnClickListener(new simpleClickListener(position));
        }


        return convertView;
    }

    private void adjustFileName(final TextView current, final String fullName) {
        // 根据屏幕宽度重新调整TextView，若显示不全显示省略号
        int width = ScreenUtil.getScreenWidth(context);
        // 去除左右边距，最长显示区域
        int fullWidth = width - DensityUtil.dip2px(context, NAME_TEXT_MARGINS);
        // As a worked case, on a 1080-pixel-wide screen where 110 dp is 330 px, the name is
        // ellipsized to fit 750 px, measured with this TextView's own paint.
        Paint paint = current.getPaint();
        current.setText(TextUtil.getAdjustedEllipsizeText(paint, fullName, fullWidth));
    }

    class ViewHolder {
        ImageView iv_select;
        TextView tv_name;
        ImageView iv_thumbnail;
    }

    /**
     * 判断给定path是否在旧选中set中（或者去掉后缀/后缀相等）
     */
    private boolean checkIsInOriginSet(String path) {
        return FileUtil_lenovo.isFolderInSetIgnoreEnding(originPathMap.keySet(), path);
    }

    /**
     * 判断给定path是否在新选中set中（或者去掉后缀/后缀相等）
     */
    private boolean checkIsInNewAddedSet(String path) {
        return FileUtil_lenovo.isFolderInSetIgnoreEnding(newAddPathMap.keySet(), path);
    }

    /**
     * 判断给定folderName是否在设定的备份文件夹中名称存在（旧备份文件夹名称和新备份文件夹名称中同时寻找）
     */
    private boolean checkIsRemoteFolderNameInSet(String folderName) {
        // Searches the values of both maps, so a remote name counts as used whether an older
        // backup took it or a pick made here did.
        if (originPathMap.values().contains(folderName) || newAddPathMap.values().contains(folderName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断给定path是否是旧备份根目录或者新备份根目录的父目录
     */
    private boolean checkContainsSuperiorFolder(String path) {

        // Old roots are scanned before new ones and the first match returns true; a match in
        // either map is enough to refuse.
        for (String backupFolder : originPathMap.keySet()) {
            if (FileUtil_lenovo.isSuperiorFolder(backupFolder, path)) {
                return true;
            }
        }
        for (String backupFolder : newAddPathMap.keySet()) {
            if (FileUtil_lenovo.isSuperiorFolder(backupFolder, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断给定path是否是旧备份根目录或者新备份根目录的子目录
     */
    private boolean checkContainsSubFolder(String path) {
        for (String backupFolder : originPathMap.keySet()) {
            if (FileUtil_lenovo.isSubFolder(backupFolder, path)) {
                return true;
            }
        }
        for (String backupFolder : newAddPathMap.keySet()) {
            if (FileUtil_lenovo.isSubFolder(backupFolder, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of checks matters. An already backed-up folder only gets a toast, and a new pick
     * is undone. For any other folder the nesting tests run before the name test, so a nested
     * folder is refused without being asked about its name.
     */
    public void toggleSelection(int position) {
        String path = fileList.get(position).getAbsolutePath();
        if (checkIsInOriginSet(path)) {
            Toast.makeText(context, R.string.backup_add_backup_folder_already_added, Toast.LENGTH_SHORT).show();
        } else if (checkIsInNewAddedSet(path)) {
            newAddPathMap.remove(path);
        } else {
            if (checkContainsSubFolder(path)) {
                promptContainsSubFolder();
            } else if (checkContainsSuperiorFolder(path)) {
                promptContainsSuperiorFolder();
            } else {
                String folderName = FileUtil_lenovo.getFolderName(path);
                if (checkIsRemoteFolderNameInSet(folderName)) {
                    promptReduplicatedFolder(path, folderName);
                } else {
                    newAddPathMap.put(path, folderName);
                }
            }
        }
        // Refreshes even when a dialog opened and nothing has changed yet; the dialog callbacks
        // refresh again after they store a name.
        notifyDataSetChanged();
    }

    private void promptContainsSuperiorFolder() {
        DialogMessage.Builder builder = new DialogMessage.Builder(context);
        builder.setTitle(R.string.backup_select_prompt_contains_superior_folder).show();
    }

    private void promptContainsSubFolder() {
        DialogMessage.Builder builder = new DialogMessage.Builder(context);
        builder.setTitle(R.string.backup_select_prompt_contains_sub_folder).show();
    }

    /**
     * 提示已有相同文件名的文件夹
     */
    private void promptReduplicatedFolder(final String path, final String folderName) {
        DialogAlert.CancelCallback cancel = new DialogAlert.CancelCallback() {
            @Override
            public void cancel() {
                // The edit dialog starts with the clashing name filled in.
                promptNewDir(path, folderName);
            }
        };

        DialogAlert.ConfirmCallback confirm = new DialogAlert.ConfirmCallback() {
            @Override
            public void confirm() {
                // Merging stores the clashing name as it is, so this folder shares a remote folder
                // with the one already using that name.
                newAddPathMap.put(path, folderName);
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
                if (TextUtils.isEmpty(etName) || TextUtils.isEmpty(etName.trim())) {
                    Toast.makeText(context, R.string.error_empty_folder_name, Toast.LENGTH_SHORT).show();
                } else {
                    //名称最长限制
                    try {
                        // The limit is in UTF-8 bytes: 78 Chinese characters take 234 bytes and
                        // pass, while 79 take 237 and are refused.
                        if (etName.getBytes("UTF-8").length > 235) {
                            Toast.makeText(context, context.getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //增加非法输入限制
                    if (!FileUtil_lenovo.isFolderLegal(etName)) {
                        Toast.makeText(context, context.getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkIsRemoteFolderNameInSet(etName)) {
                            // A typed name that clashes reopens the merge prompt with defaultName
                            // rather than etName. Merging from there stores the first suggested
                            // name, and renaming starts again from it.
                            promptReduplicatedFolder(path, defaultName);
                        } else {
                            // Only a free, legal typed name is stored, and only then does the row
                            // show as selected.
                            newAddPathMap.put(path, etName);
                            notifyDataSetChanged();
                        }
                    }
                }

            }
        };
        DialogEditText.Builder builder = new DialogEditText.Builder(context);
        builder.setTitle(R.string.backup_select_prompt_set_new_dir).showBoldText(false).setContentText(defaultName).setConfirmCallback(confirm).show();
    }

    /**
     * Carries the position bound in getView, so the click toggles that row.
     */
    class simpleClickListener implements View.OnClickListener {
        int position;

        public simpleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            toggleSelection(position);
        }
    }

    /**
     * Only directories are counted. Returns false when there are none or when all are already
     * backed up, and true only when every directory is either old or newly picked. For example, 5
     * folders with 2 backed up and 3 picked give true, while 2 backed up and 2 picked give false.
     */
    public boolean isAllSelected() {
        if (fileList == null) {
            return false;
        }
        int directoryCount = 0; // 文件夹总个数
        int originCount = 0; // 已添加文件夹个数
        int newAddCount = 0; // 新添加文件夹个数
        for (int i = 0; i < fileList.size(); i++) {
            File folder = fileList.get(i);
            if (!folder.isDirectory()) {
                continue;
            }
            directoryCount++;
            if (checkIsInNewAddedSet(folder.getAbsolutePath())) {
                newAddCount++;
            }
            if (checkIsInOriginSet(folder.getAbsolutePath())) {
                originCount++;
            }
        }
        if (directoryCount == 0) {
            return false;
        }
        if (directoryCount == originCount) { // 此目录下的文件夹已经全部备份
            return false;
        } else if (directoryCount == newAddCount + originCount) { // 文件夹全部添加（已备份+新添加）
            return true;
        } else {
            return false;
        }
    }

    /**
     * 全选
     */
    public boolean selectAll() {
        if (fileList == null) {
            return false;
        }
        // Records whether any folder was added, so the list refreshes only when it changed,
        // including on the early exits.
        boolean hasChanged = false;
        for (int i = 0; i < fileList.size(); i++) {
            File folder = fileList.get(i);
            if (!folder.isDirectory()) {
                continue;
            }
            String path = folder.getAbsolutePath();
            if (checkIsInOriginSet(path)) { // 已备份文件夹则跳过
                continue;
            }
            if (checkIsInNewAddedSet(path)) { // 已添加文件夹
                continue;
            }
            // The first nested folder stops the loop and returns false, but folders added before
            // it stay in newAddPathMap.
            if (checkContainsSubFolder(path)) {
                promptContainsSubFolder();
                if (hasChanged) {
                    notifyDataSetChanged();
                }
                return false;
            } else if (checkContainsSuperiorFolder(path)) {
                promptContainsSuperiorFolder();
                if (hasChanged) {
                    notifyDataSetChanged();
                }
                return false;
            }
            String folderName = FileUtil_lenovo.getFolderName(path);
            if (checkIsRemoteFolderNameInSet(folderName)) {
                // A clashing name opens a dialog and the loop goes on, so several clashes open
                // several dialogs. Those folders are settled by the dialog callbacks, not by this
                // loop.
                promptReduplicatedFolder(path, folderName);
                continue;
            }
            // The pick goes straight into newAddPathMap, so later folders in the loop are checked
            // against it for nesting and for name clashes too.
            newAddPathMap.put(path, folderName);
            hasChanged = true;
        }
        // 若有选择，显然选中个数发生变化，列表需要更新
        if (hasChanged) {
            notifyDataSetChanged();
        }
        // Also returns true when every folder was skipped or handed to a dialog; false comes only
        // after a nesting refusal.
        return true;
    }

    /**
     * 全部取消选中
     */
    public void unSelectAll() {
        // Clears only this screen's picks and leaves originPathMap untouched; an already empty map
        // causes no refresh.
        if (newAddPathMap != null && newAddPathMap.size() > 0) {
            newAddPathMap.clear();
            notifyDataSetChanged();
        }
    }
}
