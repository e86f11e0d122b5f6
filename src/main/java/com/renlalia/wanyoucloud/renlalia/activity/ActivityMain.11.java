package com.renlalia.wanyoucloud.renlalia.activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.FileSearchAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.bean.FileSearchBean;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.WithOutTask;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.util.ToastUtil;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends RxFragmentActivity implements  View.OnClickListener,IObserver, MyRadioGroup.OnCheckedChangeListener {
    String[] mNodeTypeTitles = null;
    /**
     * Index of the fragment being shown. The refresh and filter switches branch on it, and it
     * starts at 1.
     */
    private int currentFragment = 1;
    MainFileFragment mainFileFragment;
    FragmentRecently mFragmentRecently;
    FragmentCategory mFragmentCategory;
    FragmentRecycle fragmentRecycle;
    FragmentCollect mFragmentCollect;
    FragmentSearch fragmentSearch;
    FragmentLocal mFragmentLocal;
    private CommonDialog mCommonDialog;
    public boolean isfromtaskpage=false;
    private LinearLayout mLlSearchFile;
    private RecyclerView mRecyclerSearchFile;
    private MyRadioGroup rpTab;
    private int nodeType;


    /**
     * Queues a move of the given files as transfer tasks with action "1" and the current upload
     * speed. The work runs on a new thread because a folder's size comes from
     * HttpUtils.getFileSize on its real path, which must stay off the main thread. The batch is
     * all or nothing: if the total exceeds the destination's free space, no task is stored and 2
     * is emitted; otherwise every task is stored and 1 is emitted.
     */
    private void doMove(SmartPath smartPath, List<AbsFile> files, int desSpaceId, String destLocation,int isCover) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                List<WithOutTask> taskList = new ArrayList<>();
                AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                long totalFileSize = 0L;
                for (AbsFile f :
                    files) {
                    long fileSize;
                    if (f.isFile()) {
                        fileSize = f.getFileSize();
                    } else {
                        fileSize = HttpUtils.getFileSize(f.getRealPath());
                    }
                    totalFileSize += fileSize;
                    WithOutTask task = WithOutTask.create(f, server, smartPath, 3, Configurations.getUploadSpeed(BaseApplication.getThis()), f.getSpaceId(), desSpaceId, "1", destLocation,isCover);
                    task.setSize(fileSize);
                    task.setIsCover(isCover);
                    task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                    taskList.add(task);
                }
                // The quota branch reads CommonData.currentDesSpace, not the desSpaceId argument.
                // Space 1 is checked against the personal surplus, and spaces 2 and 3 against the
                // team surplus. A negative surplus skips the check. For example, a surplus of 100
                // with files of 60 and 50 gives 110 > 100, so 2 is emitted; a surplus of -1 lets
                // any size through.
                if (CommonData.currentDesSpace == 1 && CommonData.privateSurplusSpace >= 0 && totalFileSize > CommonData.privateSurplusSpace) {//个人
                    emitter.onNext(2);
                    emitter.onComplete();
                } else if ((CommonData.currentDesSpace == 3 || CommonData.currentDesSpace == 2) && CommonData.teamSurplusSpace >= 0 && totalFileSize > CommonData.teamSurplusSpace)  {//家庭、企业
                    emitter.onNext(2);
                    emitter.onComplete();
                } else {
                    // Each task is written to the task database before it joins the in-memory
                    // list, and both happen before 1 reaches the main thread, so the service
                    // started below already finds them.
                    for (WithOutTask task :
                                                                                                                                                taskList) {
                                                                                                                                            TaskDBHelper.getInstance(null).insertRunningTask(task);
                                                                                                                                            TaskUtil.getInstance().addTaskToList(task);
                                                                                                                                        }
                    emitter.onNext(1);
                    emitter.onComplete();
                }
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        hideLoading();
                        // The upload service is started only after a successful queue, with
                        // direction 3 and the same destination space and location that were given
                        // to the tasks.
                        if (integer == 1) {
                            ToastUtil.showIsShort(getString(R.string.upload_file_hint_1));
                            Intent intent = new Intent(ActivityMain.this, UpLoadIntentService.class);
                            intent.putExtra("DIRECTION", 3);
                            intent.putExtra("DEST_SPACE", desSpaceId);
                            intent.putExtra("DEST_LOCATION", destLocation);
                            startService(intent);

                        } else if (integer == 2) {
                            ToastUtil.showIsShort(getString(R.string.not_enough_storage_space));
                        } else {
                            ToastUtil.showIsShort(getString(R.string.permission_denied));
                        }
                    }
                }, new Consumer<Throwable>() {
                    // On error only the loading dialog is closed; no toast is shown and no service
                    // is started.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                });
    }

    /**
     * Works on a snapshot of the shared selection, so later changes to the selection do not alter
     * the batch. An empty selection returns before the loading dialog is shown, so no dialog is
     * left open.
     */
    public void copyFiles(SmartPath smartPath, int desSpaceId, String destLocation,int isCover) {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() == 0) {
            return;
        }
        showLoading();
        // Leaves mode 1 for mode 0 and notifies observers before the background work starts.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        doCopy(smartPath, fs, desSpaceId, destLocation,isCover);
    }
    /**
     * Queues a copy as tasks with action "2" and speed 0. Unlike doMove, there is no free-space
     * check here, so 1 is always emitted once every task has been stored.
     */
    private void doCopy(SmartPath smartPath, List<AbsFile> files, int desSpace, String destLocation,int isCover) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
                              @Override
                              public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                  List<WithOutTask> taskList = new ArrayList<>();
                                  AbsRemoteServer server = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
                                  for (AbsFile f :
                                          files) {
                                      long fileSize;
                                      if (f.isFile()) {
                                          fileSize = f.getFileSize();
                                      } else {
                                          // Folder sizes come from the server, so this loop must
                                          // stay on the background thread.
                                          fileSize = HttpUtils.getFileSize(f.getRealPath());
                                          Log.e("ACTIVITY_MAIN",  "COPY->:"+fileSize+":"+f.getRealPath());
                                      }

                                      WithOutTask task = WithOutTask.create(f, server, smartPath, 3, 0f, f.getSpaceId(), desSpace, "2", destLocation,isCover);

                                      task.setCurrentSrcSpace(f.getSpaceId());
                                      task.setCurrentDesSpace(desSpace);
                                      task.setAction("2");
                                      task.setSize(fileSize);
                                      task.setIsCover(isCover);
                                      task.setDirection(3);
                                      task.setUserName(Configurations.getLoginUserName(BaseApplication.getThis()));
                                      taskList.add(task);
                                  }
                                  for (WithOutTask task :
                                                                                                                                                              taskList) {
                                                                                                                                                          TaskDBHelper.getInstance(null).insertRunningTask(task);
                                                                                                                                                          TaskUtil.getInstance().addTaskToList(task);
                                                                                                                                                      }
                                  emitter.onNext(1);
                                  emitter.onComplete();
                              }
                          }
                ).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        hideLoading();
                        if (integer == 1) {
                            ToastUtil.showIsShort(getString(R.string.upload_file_hint_1));
                            Intent intent = new Intent(ActivityMain.this, UpLoadIntentService.class);
                            intent.putExtra("DIRECTION", 3);
                            intent.putExtra("DEST_SPACE", desSpace);
                            intent.putExtra("DEST_LOCATION", destLocation);
                            startService(intent);
                        } else if (integer == 2) {
                            ToastUtil.showIsShort(getString(R.string.not_enough_storage_space));
                        } else {
                            ToastUtil.showIsShort(getString(R.string.permission_denied));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                    }
                });
    }

    /**
     * Extraction takes exactly one selected file; any other count returns silently. The server
     * call receives the file's real path, the destination's real path and the user token.
     */
    public void unZipFiles(SmartPath smartPath, int desSpaceId, String destLocation) {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() != 1) {
            return;
        }
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }

        RequestUtils.extract(this, fs.get(0).getRealPath(), smartPath.realPath(), 1, Configurations.getUserToken(ActivityMain.this), new MyObserver(ActivityMain.this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                ToastTool.successShow(getString(R.string.unzip_task_added_transfer_list), ActivityMain.this);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("ACTIVITY_MAIN","onFailure:"+e.getMessage());
                ToastTool.errorShow(getString(R.string.create_folder_failed), ActivityMain.this);
            }
        });
    }

    /**
     * For fragments 1 to 3, every one of the three lists that has been created is refreshed, not
     * only the visible one, because a delete can show up in all of them.
     */
    public void deleteFileRefresh() {
        switch (currentFragment) {
            case 1:
            case 2:
            case 3:
                if (mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
                if (mFragmentCollect != null) {
                    mFragmentCollect.refreshNewData(false);
                }
                break;
            default:
        }
    }

    /**
     * Rename needs exactly one selected file; otherwise nothing happens.
     */
    private void renameCheckPermisson() {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() != 1) {
            return;
        }
        doRename();
    }

    /**
     * Switches to fragment 13 and hides the tab bar before asking the local fragment to locate the
     * path. Any exception is shown as a toast instead of being thrown.
     */
    private void locateFile(int type, String path, String action, String IDs, String location) {
        switchFragment(13);

        showbuttombar();
        rpTab.setVisibility(View.GONE);

        try {
            mFragmentLocal.locateFile(path,IDs);
        }catch (Exception e)
        {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a backup folder named after the device model in the private space, but only when
     * all-auto backup or the type-5 auto backup is on. Without user configs, both paths stay
     * empty. Emitting 1 in either case means the service is bound and started and fillInTasks runs
     * even when backup is off. If createFolder throws, the empty error handler swallows it and
     * none of that follows.
     */
    private void creatBackupRootFolder() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                boolean b = Configurations.getAllAutoBackup(ActivityMain.this);
                boolean b1 = Configurations.getAutoBackup(ActivityMain.this, 5);
                if (b || b1) {
                    String backupFolderName = String.format(getString(R.string.from_backup), Build.MODEL);
                    String path = "";
                    String realPath = "";
                    if (CommonData.userConfigsData != null) {
                        path = CommonData.userConfigsData.getPrivateSpacePath();
                        realPath = CommonData.userConfigsData.getPrivateSpaceRealPath();
                    }
                    SmartPath smartPath = new SmartPath(path, realPath, true);
                    MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().createFolder(smartPath, backupFolderName);

                }
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Intent serviceIntent = new Intent(ActivityMain.this, BackupService.class);
                        bindBackupService();
                        startService(serviceIntent);
                        Log.e("ACTIVITY_MAIN", "bindBackupService bindBackupService");
                        fillInTasks();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Empties the shared selection list in place, so every holder of that list sees it empty. The
     * all-selected flag is reset before observers are notified.
     */
    public void clearSelectFiles() {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
    }

    //显示文件类型界面
    public void ShowCheckFileView(int selStatus) {
        if (mLlSearchFile.getVisibility() == View.VISIBLE) {
            mLlSearchFile.setVisibility(View.GONE);
            return;
        }
        mLlSearchFile.setVisibility(View.VISIBLE);
        mLlSearchFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckFileView();
            }
        });
        // Icons are matched to mNodeTypeTitles by index, so there must be no more titles than
        // these seven icons, or the loop below goes out of bounds.
        Integer[] fileIcons = new Integer[]{R.drawable.icon_allfiles_type, R.drawable.icon_video_type, R.drawable.icon_music_type, R.drawable.icon_file_type, R.drawable.icon_picture_type, R.drawable.icon_compressedpackage_type, R.drawable.icon_other_type};
        final List<FileSearchBean> list = new ArrayList<>();
        for (int i = 0; i < mNodeTypeTitles.length; i++) {
            // selStatus is the grid position to show as selected, not a node type.
            FileSearchBean bean = new FileSearchBean(mNodeTypeTitles[i], fileIcons[i], (i == selStatus));
            list.add(bean);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerSearchFile.setLayoutManager(gridLayoutManager);
        //创建并设置Adapter
        FileSearchAdapter mAdapter = new FileSearchAdapter(list, this);
        mRecyclerSearchFile.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        //item点击事件处理
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Keeps exactly one item selected.
                for (int i = 0; i < list.size(); i++) {
                    FileSearchBean bean = list.get(i);
                    bean.setSelect((i == position));
                }
                mAdapter.notifyDataSetChanged();
                hideCheckFileView();
                // When opened from the task page, the tap only moves the highlight and changes no
                // filter.
                if (isfromtaskpage) return;

                int nodeType = 0;
                // Grid position follows the icon order above and maps to a different node type.
                // For example, position 1, the video icon, gives 3, and position 4, the picture
                // icon, gives 1. A position outside 0 to 6 keeps 0.
                switch (position) {
                    case 0:
                        nodeType = 0;
                        break;
                    case 1:
                        nodeType = 3;
                        break;
                    case 2:
                        nodeType = 4;
                        break;
                    case 3:
                        nodeType = 2;
                        break;
                    case 4:
                        nodeType = 1;
                        break;
                    case 5:
                        nodeType = 6;
                        break;
                    case 6:
                        nodeType = 5;
                        break;
                    default:
                        break;
                }

                // The local value is copied into the field before switchFragment(14), so the field
                // is already set when the switch runs.
                ActivityMain.this.nodeType = nodeType;
                if (currentFragment == 1) {
                    // On fragment 1, choosing type 0 leaves the view as it is. On fragment 2, type
                    // 0 is passed to the collect fragment like any other type.
                    if (ActivityMain.this.nodeType == 0) {
                        return;
                    }
                    switchFragment(14);
                } else if (currentFragment == 2) {
                    mFragmentCollect.setNodeType(nodeType);
                }
            }
        });
    }

    /**
     * Null-safe, so it can be called before the panel view has been looked up.
     */
    public void hideCheckFileView() {
        if (mLlSearchFile != null && mLlSearchFile.getVisibility() == View.VISIBLE) {
            mLlSearchFile.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is created on first use and reused after that.
     */
    private void showLoading() {
        if (mCommonDialog == null)
            mCommonDialog = new CommonDialog(this);
        mCommonDialog.showLoadingDialog();
    }

    private void hideLoading() {
        if (mCommonDialog != null) {
            mCommonDialog.dismissLoadingDialog();
        }
    }

    /**
     * Removes the selection from the recent list on the server. On success only the recent
     * fragment is reloaded.
     */
    public void recentDelete() {
        List<AbsFile> fs = new ArrayList<>();
        fs.addAll(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles());
        if (fs.size() == 0) {
            return;
        }
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        RequestUtils.recentDeleted(this, fs, new MyObserver(this, true) {
            @Override
            public void onSuccess(JsonObject response) {
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("ACTIVITY_MAIN","onFailure:"+e.getMessage());
                ToastTool.errorShow(getString(R.string.delete_failed), ActivityMain.this);
            }
        });

    }
    /**
     * Reloads only the fragment that matches currentFragment. Fragment 3 also reloads the recycle
     * list, and values without a case do nothing.
     */
    private void refreshData() {
        switch (currentFragment) {
            case 5:
                if (fragmentSearch != null)fragmentSearch.loadNewData();;
                break;
            case 14:
                if (mFragmentCategory != null) {
                    mFragmentCategory.loadNewData(false);
                }
                break;
            case 1:
                if (mainFileFragment != null) {
                    mainFileFragment.loadNewData();
                }
                break;
            case 3:
                if (mFragmentRecently != null) {
                    mFragmentRecently.refreshNewData();
                }
                if (fragmentRecycle != null) {
                    fragmentRecycle.loadNewData();
                }
                break;
            case 7:
                if (fragmentRecycle != null) {
                    fragmentRecycle.loadNewData();
                }
                break;
            case 2:
                if (mFragmentCollect != null) {
                    mFragmentCollect.refreshNewData(false);
                }
                break;
            default:
        }
    }
}
