package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterUnZip;
import com.renlalia.wanyoucloud.renlalia.bean.UnZipFileBean;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener
        , IObserver, MyRadioGroup.OnCheckedChangeListener {
    MainFileFragment mainFileFragment;
    private TextView tv_delete;
    private TextView tv_rename;
    private TextView tv_detail;
    private View layout_bottom;
    PopupWindow mPersonalSpacePop;
    private int nodeType;
    private int currentFragment = 1;
    List<UnZipFileBean> mUnZipFileBeans;
    String[] zipArr;
    int zipType;

    /**
     * Builds and shows the "more" popup for the current selection. It does nothing when nothing is
     * selected or the file fragment is not attached. Enabled rows are drawn at full alpha and
     * disabled ones at 0.5.
     */
    public void showPersonalSpacePop() {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles == null || selectedFiles.size() == 0)
            return;
        if (mainFileFragment == null)
            return;
        // Becomes true when any selected file outside space 1 has a location that splits on "/"
        // into exactly two parts. For example, "/docs" splits into "" and "docs". When it is true,
        // copy, rename, delete and zip are greyed out.
        boolean hasCopyPerm = false;
        for (AbsFile absFile : selectedFiles) {
            String[] split = absFile.getLocation().split("/");
            if (absFile.getSpaceId() == 1) {

            } else if (split.length == 2) {
                hasCopyPerm = true;
                break;
            }
        }
        // 1 means more than one file is selected. Rename, detail and change-detail need exactly
        // one file.
        int fileSelect = selectedFiles.size() > 1 ? 1 : 0;
        // Only the first selected file's name is checked. Multi-selection already disables unzip.
        boolean canUnZip = FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName());
        View view = LayoutInflater.from(this).inflate(R.layout.pop_personal_space_more, new LinearLayout(this), false);
        TextView tv_copy = view.findViewById(R.id.tv_copy);
        TextView tv_rename = view.findViewById(R.id.tv_rename);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        TextView tv_detail = view.findViewById(R.id.tv_detail);
        TextView tv_change_detail = view.findViewById(R.id.change_detail);
        TextView tv_create_zip = view.findViewById(R.id.tv_create_zip);
        TextView tv_unzip_file = view.findViewById(R.id.tv_unzip_files);
        View temp6 = view.findViewById(R.id.view_6);
        View temp9 = view.findViewById(R.id.view_9);
        if (fileSelect == 1) {
            tv_rename.setAlpha(0.5f);
            tv_detail.setAlpha(0.5f);
            tv_change_detail.setAlpha(0.5f);
        } else {
            tv_rename.setAlpha(1f);
            tv_detail.setAlpha(1f);
            tv_change_detail.setAlpha(1f);
        }
        // Unzip is usable only for a single archive, outside fragment 5, when nodeType is 0.
        if (fileSelect == 1 || !canUnZip) {
            tv_unzip_file.setAlpha(0.5f);
        } else {
            if (currentFragment != 5 && nodeType == 0) {
                tv_unzip_file.setAlpha(1f);
            } else {
                tv_unzip_file.setAlpha(0.5f);
            }
        }
        // The first selected file decides this rule. Zipping is blocked in space 2 while the
        // fragment is at its top level.
        if (selectedFiles.get(0).getSpaceId() == 2 && mainFileFragment.isInTop()) {
            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);
        } else {
            if (currentFragment != 5 && nodeType == 0) {
                tv_create_zip.setAlpha(1f);
                tv_create_zip.setClickable(true);
            } else {
                tv_create_zip.setAlpha(0.5f);
                tv_create_zip.setClickable(false);
            }
        }
        // Zip, unzip and their view_6/view_9 rows are removed entirely, not just greyed. This also
        // changes the popup height chosen below.
        if (currentFragment == 5 || nodeType != 0) {
            tv_create_zip.setVisibility(View.GONE);
            tv_unzip_file.setVisibility(View.GONE);
            temp6.setVisibility(View.GONE);
            temp9.setVisibility(View.GONE);
        } else {
            tv_create_zip.setVisibility(View.VISIBLE);
            tv_unzip_file.setVisibility(View.VISIBLE);
            temp6.setVisibility(View.VISIBLE);
            temp9.setVisibility(View.VISIBLE);
        }
        if (currentFragment == 1 && mainFileFragment.getSpace() == 2 && mainFileFragment.isInTop()) {
            tv_delete.setAlpha(0.5f);
            tv_delete.setClickable(false);
        } else {
            tv_delete.setAlpha(1f);
            tv_delete.setClickable(true);
        }
        // This runs after the earlier alpha rules so that it overrides them.
        if (hasCopyPerm) {
            tv_delete.setAlpha(0.5f);
            tv_delete.setClickable(false);

            tv_create_zip.setAlpha(0.5f);
            tv_create_zip.setClickable(false);

            tv_rename.setAlpha(0.5f);
            tv_rename.setClickable(false);

            tv_copy.setAlpha(0.5f);
            tv_copy.setClickable(false);
        }
        // Each handler repeats its own enable check before acting. It does not rely on the alpha
        // or clickable state set above.
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the check made when the popup was built. It is applied to the list
                // captured at that time.
                boolean hasCopyPerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasCopyPerm = true;
                        break;
                    }
                }
                if (hasCopyPerm) {
                    return;
                }
                doCopy();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection again instead of using the captured list. Rename is allowed
                // only with exactly one file.
                int size = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                if (size != 1)
                    return;
                boolean hasRenamePerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasRenamePerm = true;
                        break;
                    }
                }
                if (hasRenamePerm) {
                    return;
                }
                renameCheckPermisson();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same condition that greys delete out above.
                if (currentFragment == 1 && mainFileFragment.getSpace() == 2 && mainFileFragment.isInTop()) {
                    return;
                }
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles.size() == 0) return;
                boolean hasDeletePerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasDeletePerm = true;
                        break;
                    }
                }
                if (hasDeletePerm) {
                    return;
                }
                // Fragment 13 gets delete mode 1; every other fragment gets mode 2.
                if (currentFragment == 13) {
                    showPopWindowDelete(1);
                } else {
                    showPopWindowDelete(2);
                }
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                // A null selection is not rejected here, only a size other than one.
                if (selectedFiles != null && selectedFiles.size() != 1)
                    return;
                showDetail();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_change_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (selectedFiles.size() != 1) {
                    return;
                }
                showChangeDetail();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_create_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the fragment's current space. The greyed state above checks the first
                // file's space instead.
                if (((mainFileFragment.isInTop() && mainFileFragment.getSpace() == 2))) {
                    return;
                }
                if (currentFragment == 5 || nodeType != 0) {
                    return;
                }
                boolean hasZipPerm = false;
                for (AbsFile absFile : selectedFiles) {
                    String[] split = absFile.getLocation().split("/");
                    if (absFile.getSpaceId() == 1) {

                    } else if (split.length == 2) {
                        hasZipPerm = true;
                        break;
                    }
                }
                if (hasZipPerm) {
                    return;
                }
                showZipDialog();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        tv_unzip_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                if (currentFragment == 5 || nodeType != 0) {
                    return;
                }
                if (selectedFiles == null) return;
                if (selectedFiles.size() != 1) return;
                if (!FileUtil_lenovo.checkZipName(selectedFiles.get(0).getFileName()))
                    return;
                if (selectedFiles.get(0).getSpaceId() == 2 && mainFileFragment.isInTop()) {
                    return;
                }
                doUnZip();
                if (mPersonalSpacePop != null)
                    mPersonalSpacePop.dismiss();
            }
        });
        // Passing true makes the popup focusable. The transparent background below is what lets
        // outside touches dismiss it on older Android versions.
        mPersonalSpacePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setTouchable(true);
        mPersonalSpacePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The popup is taller when the zip and unzip rows are shown. Its offset lifts it that many
        // dp above layout_bottom: 385 dp with those rows, 295 dp without.
        int height = currentFragment != 5 && nodeType == 0 ? 385 : 295;
        // The last argument is the gravity; Gravity.RIGHT is 5.
        mPersonalSpacePop.showAsDropDown(layout_bottom, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, height), 5);
    }

    /**
     * Lets the user pick an archive format and then starts compression.
     */
    private void showZipDialog() {
        // The option list is built once from zipArr and kept. Later dialogs show the last chosen
        // option and reuse zipType. zipArr must be set before the first call.
        if (mUnZipFileBeans == null) {
            mUnZipFileBeans = new ArrayList<>();
            for (int i = 0; i < zipArr.length; i++) {
                String zipRar = zipArr[i];
                // Type codes start at 1, in zipArr order, and the first entry starts selected.
                mUnZipFileBeans.add(new UnZipFileBean(zipRar, i + 1, i == 0));
            }

        }
        // A one-element array lets the listeners below refer to the dialog, because they can only
        // capture effectively final locals.
        final Dialog[] zipDialog = {new Dialog(this, R.style.BottomDialog)};
        // 填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_zip_file_view, null);
        RecyclerView recycler_zip = inflate.findViewById(R.id.recycler_zip);
        AdapterUnZip mAdapter = new AdapterUnZip();
        recycler_zip.setLayoutManager(new LinearLayoutManager(this));
        recycler_zip.setAdapter(mAdapter);
        mAdapter.setList(mUnZipFileBeans);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                for (int i = 0; i < mUnZipFileBeans.size(); i++) {
                    // Stores the adapter position, which is 0-based. The confirm button adds 1 to
                    // match the type codes given to the beans.
                    zipType = position;
                    mUnZipFileBeans.get(i).setSelect(i == position);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        inflate.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createZip(zipType + 1);
                if (zipDialog[0] != null)
                    zipDialog[0].dismiss();
            }
        });
        zipDialog[0].setContentView(inflate);
        Window dialogWindow = zipDialog[0].getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = (int) getResources().getDisplayMetrics().widthPixels;
        // A measure spec of 0 is UNSPECIFIED, so the height fits the content.
        inflate.measure(0, 0);
        lp.height = inflate.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        zipDialog[0].show();
    }

    /**
     * Sends an archive request for the current selection and does nothing when the selection is
     * empty.
     */
    private void createZip(int type) {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles.size() == 0) return;
        RequestUtils.archive(this, selectedFiles, type, Configurations.getUserToken(this), new MyObserver(this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                // On success the selection is cleared and select-all is turned off. Observers are
                // then notified so the list redraws without checkmarks.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                ToastTool.successShow(getString(R.string.compression_task_added_transfer_list), ActivityMain.this);
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                ToastTool.errorShow(getString(R.string.create_folder_failed), ActivityMain.this);
            }
        });
    }
}
