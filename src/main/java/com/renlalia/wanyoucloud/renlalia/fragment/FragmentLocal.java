/*
 * Shows the device's local storage as a browsable list: the user picks internal storage or an SD
 * card from a root chooser, then walks folders whose path below the chosen root is kept in mDirs.
 * Every listing goes through showFileList, which joins the root from MyLocalHostServer with mDirs,
 * filters and sorts the entries, and clears the shared selection held in MySubjects. Delete,
 * rename, move, copy and create-folder act on that shared selection or on the current directory
 * and then reload the list. locateFile jumps to an absolute path by turning it into a root choice
 * plus a relative path. The back key climbs one level at a time until the root chooser shows
 * again, and sort notifications re-sort the list in place.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileLocal;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowRecycDeleted;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileSorter;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.widgets.controls.MyAutoRefreshListView;
import com.renlalia.wanyoucloud.widgets.swipelistview.SwipeMenuAutoRefreshListView;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Local-storage browser fragment; it observes the sort subject, so it must stay attached only
 * between onCreateView and onDestroyView.
 */
public class FragmentLocal extends FragmentFiles  implements View.OnClickListener, IObserver{
	private static final String TAG = "FragmentLocal";
	private static final int REQUEST_SEARCH = 9876; 
	private static final int HIDE_POP_BUTTONS = 9898; 
	private static final int HIDE_BUTTON_DELAY = 2000; 
	private String sortBy = "name";
	private String sortDirection = "asc"; 
	/**
	 * Set back to true every time the adapter is notified of a data change.
	 */
	private boolean firstScrollFlag = true;
	
	//view
	private LinearLayout ll_root,ll_internal_storage,ll_sdcard;
	private FrameLayout layout_files ,layout_list;
	private FrameLayout layout_empty;
	private ImageView iv_order, iv_create_folder,iv_search;
	private PopWindowRecycDeleted popWindowDelete;
	private ImageView iv_search_global, iv_top, iv_home_dir;
	/**
	 * Chooses which root getLocalServerPath starts from, so it has to be set before any listing is
	 * reloaded.
	 */
	private boolean isInternalStorage = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local, container, false);

		//search	
		iv_search_global = (ImageView) view.findViewById(R.id.iv_search_global);
        iv_search_global.setOnClickListener(this);

        //create folder
        iv_create_folder = (ImageView) view.findViewById(R.id.iv_create_folder);
        iv_create_folder.setOnClickListener(this);

        //order
        iv_order = (ImageView) view.findViewById(R.id.iv_order);
        iv_order.setOnClickListener(this);

        //search
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
		
		//storage root
		ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        //click goto local
        ll_internal_storage = (LinearLayout)view.findViewById(R.id.ll_internal_storage);
        ll_internal_storage.setOnClickListener(this);

        //click goto sdcard
        ll_sdcard = (LinearLayout)view.findViewById(R.id.ll_sdcard);
        ll_sdcard.setOnClickListener(this);

		//group files
		layout_files = (FrameLayout)view.findViewById(R.id.layout_files);

		//list
		layout_list = (FrameLayout)view.findViewById(R.id.layout_list);
		layout_empty = (FrameLayout)view.findViewById(R.id.layout_empty);

		iv_top = (ImageView) view.findViewById(R.id.iv_top);
		iv_home_dir = (ImageView) view.findViewById(R.id.iv_home_dir);
		iv_top.setOnClickListener(this);
		iv_home_dir.setOnClickListener(this);

		iv_top.setVisibility(View.GONE);

        mDirs = new SmartPath();
		// mDirs starts empty, so the first listing is the chosen root itself.
		mServer = MyLocalHostServer.getInstance();
		// Without an SD card the SD entry is hidden, so the user can only reach internal storage
		// from the root chooser.
		if (!((MyLocalHostServer)mServer).isHasSdcard()) {
            ll_sdcard.setVisibility(View.GONE);
        }

		//initiate listView
		initListView(view);
		
        //add observer	
		MySubjects.getInstance().getSortSubject().Attach(this);
         // This runs after initListView because locateFile reloads through lv_files and the
         // adapter; it opens the default root and focuses no file.
         locateFile(Configurations.getDefaultLocalRootPath(), null);
		return view;
	}

    private void showPopWindowDelete() {
        // A builder is made on every call, but it only takes effect the first time, when the popup
        // is created; later calls reuse that popup.
        PopWindowRecycDeleted.Builder builder = new PopWindowRecycDeleted.Builder(getActivity(), getActivity().getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);

        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(builder);
        }

        popWindowDelete.setTitle(R.string.deleted_recycle_file);
        popWindowDelete.setMessage(R.string.deleted_file_title);

        // The confirm callback is set again on each show, so confirming always deletes whatever is
        // selected at that moment.
        popWindowDelete.setCallback(new PopWindowRecycDeleted.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteFiles();
            }
        });
        popWindowDelete.show();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//delete observe
        MySubjects.getInstance().getSortSubject().Detach(this);
	}
	
	private void initListView(View view) {
		lv_files = (SwipeMenuAutoRefreshListView) view.findViewById(R.id.lv_files);
		// The adapter wraps mFileList itself, so any change to that list shows up only after
		// notifyDataSetChanged.
		mAdapterFileLocal=new AdapterFileLocal(getActivity(),mFileList,getAuthorization()){
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				// reset some fields when notifying
				firstScrollFlag = true;
			}
		};
        lv_files.setAdapter(mAdapterFileLocal);
        // display files
        showFileList();
		lv_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                AbsFile file = (AbsFile) parent.getAdapter().getItem(position);
				//item long click details
				DialogFileDetail detailDialog = new DialogFileDetail(getActivity(), file, R.style.customizedDialog);
				// A long press always opens the detail dialog and consumes the event, whatever the
				// current selection mode is.
				detailDialog.show();
				return true;
			}
		});
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Positions at or past the adapter's count are ignored, so a click outside the
				// file rows does nothing.
				if (mAdapterFileLocal.getCount() <= position) {
					return;
				}
				AbsFile file = (AbsFile) mAdapterFileLocal.getItem(position);
				if (file == null) {
					return;
				}
				//normal mode or single choice mode,click to turn into folder
				if(MySubjects.getInstance().getModeSubject().getMode() == 0 
				|| MySubjects.getInstance().getModeSubject().getMode() == 2 ){
					if (file.isDirectory()) {
						openFolder(file);
					}
					
				}else{
					//multiple choice mode,click to check
					MySubjects.getInstance().getSelectFileSubject().toggle(file);
					//if total select
					MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size()); 
					MySubjects.getInstance().getSelectFileSubject().Notify();
					refreshData();
				}
			}
		});
		// Pull-to-refresh reloads the directory from storage, so the selection is cleared by
		// fillInFileArray, and then the refresh indicator is closed.
		lv_files.setOnRefreshListener(new MyAutoRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
                showFileList();
				lv_files.onRefreshComplete();
			}
		});
	}

    /**
     * delete files
     */
    public void deleteFiles() {
        List<AbsFile> selectFileList = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if(selectFileList.size() == 0) return;
        //if delete all direcrotys
        boolean isAllDirctory = selectFileList.get(0).isDirectory();
        int count = 0;
        for(AbsFile file : selectFileList){
            int ret = file.delete();
            if(ret == 1){
                count++;
            }
        }
        if(count > 0){
            // With several files the message shows only the number deleted, e.g. 3 selected and 2
            // deleted reports 2.
            if(selectFileList.size() > 1){
                String msg = getActivity().getString(R.string.delete_multi_file_success);
                msg = String.format(msg, count);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                //refresh dir
                showFileList();
            }else {
                if(isAllDirctory){
                    Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
                    //refresh dir
                    showFileList();
                }else{
                    Toast.makeText(getActivity(),R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
                    //refresh dir
                    showFileList();
                }
            }
        }else {
            Toast.makeText(getActivity(),R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * rename file
	 */
	public void renameFile(String newName) {
        // Works on the first selected file, so a file must be selected before this is called.
        AbsFile file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        int ret = file.renameTo(newName);
        if(ret == 1){
            Toast.makeText(getActivity(), R.string.rename_success,Toast.LENGTH_SHORT).show();
            //refresh dir
            showFileList();
        } else {
            Toast.makeText(getActivity(),R.string.rename_failed,Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * move file
	 */
	public void moveFile(SmartPath desPath) {
        List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        int fail_num = 0, success_num = 0;
        for(AbsFile file : list){
            int ret = file.moveTo(desPath);
            if(ret == 1){
                success_num++;
            }else {
               fail_num++;
            }
        }
        if(fail_num == 0){
            //完全成功
            Toast.makeText(getActivity(), R.string.move_success,Toast.LENGTH_SHORT).show();
            //refresh dir
            locateFile(desPath.nodePath(), list.get(0).getFileName());
        }else if (success_num == 0) {
            //完全失败
            Toast.makeText(getActivity(),R.string.move_failed,Toast.LENGTH_SHORT).show();
        }else {
            //部分成功
            String msg = getActivity().getString(R.string.move_partial_success);
            msg = String.format(msg, success_num, fail_num);
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
            //refresh dir
            locateFile(desPath.nodePath(), list.get(0).getFileName());
        }
	}
	

	/**
	 * copy file
	 */
	public void copyFile(SmartPath desPath) {
		// Returns early once the fragment is detached, because the toasts and string lookups below
		// need the activity.
		if(getActivity() == null) return;
        List<AbsFile> list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        int fail_num = 0, success_num = 0;
        for(AbsFile file : list){
            int ret = file.copyTo(desPath);
            if(ret == 1){
                success_num++;
            }else {
                fail_num++;
            }
        }
        if(fail_num == 0){
            //完全成功
            Toast.makeText(getActivity(), R.string.copy_success,Toast.LENGTH_SHORT).show();
            //refresh dir
            locateFile(desPath.nodePath(), list.get(0).getFileName());
        }else if (success_num == 0) {
            //完全失败
            Toast.makeText(getActivity(),R.string.copy_failed,Toast.LENGTH_SHORT).show();
        }else {
            //部分成功
            String msg = getActivity().getString(R.string.copy_partial_success);
            msg = String.format(msg, success_num, fail_num);
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
            //refresh dir
            locateFile(desPath.nodePath(), list.get(0).getFileName());
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            //create folder
            case R.id.iv_create_folder:
                ConfirmCreateCallback callback = new ConfirmCreateCallback();
                DialogEditText.Builder builder = new DialogEditText.Builder(getActivity(), R.style.customizedEditTextDialog);
                builder.setTitle(R.string.create_folder)
                        .hideSubTitle().setWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setHintRes(R.string.type_in_folder_name).setConfirmCallback(callback).show();
                break;
			case R.id.iv_top:
				scrollTop();
				break;
			case R.id.iv_home_dir: {
				// Goes back to the root chooser and empties the relative path, so picking a
				// storage next starts at its root.
				ll_root.setVisibility(View.VISIBLE);
				layout_files.setVisibility(View.GONE);
                mDirs.clear();
				if(getActivity() != null){
					((ActivityMain)getActivity()).switchActionBar();
				}

			}
				break;
			case R.id.ll_internal_storage: {
				ll_root.setVisibility(View.GONE);
				layout_files.setVisibility(View.VISIBLE);

				// The flag is set before showFileList because getLocalServerPath reads it to pick
				// the root.
				isInternalStorage = true;
				showFileList();
                if(backImgCallback != null){
                    backImgCallback.showBackImg(true);
                }
			}
				break;
            case R.id.ll_sdcard:
                ll_root.setVisibility(View.GONE);
                layout_files.setVisibility(View.VISIBLE);

                isInternalStorage = false;
                showFileList();
                if(backImgCallback != null){
                    backImgCallback.showBackImg(true);
                }
                break;
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 999 is handled; the folder path and the file name must both be
        // non-empty before locateFile is called with them.
        if(resultCode == 999){
            ll_root.setVisibility(View.GONE);
            layout_files.setVisibility(View.VISIBLE);

            String folderName = data.getStringExtra("RESULT_FOLDER_NAME_PATH");
            String fileName = data.getStringExtra("RESULT_FILE_NAME");
            if(TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)){
                return;
            }
            locateFile(folderName, fileName);
        }
    }

    /**
     * Builds the absolute directory by calling copy() on the chosen root and appending mDirs to
     * that result, not to the root object the getter returns.
     */
    private SmartPath getLocalServerPath() {
        //server root
        SmartPath dirs = null;
        if(isInternalStorage){
            dirs = ((MyLocalHostServer)mServer).getInternalRootDir().copy();
        }else{
            dirs = ((MyLocalHostServer)mServer).getSdcardRootDir().copy();
        }
        //append path
        dirs.appendSelf(mDirs);
        return dirs;
    }

    public boolean isCurrentDirRoot(){
        // A depth of 0 means the list shows the storage root itself.
        return 0 == mDirs.getDepth();
    }

	/**
	 * refresh file list
	 */
	public void showFileList() {
		getLocalServerPath();
		//get files and add them to file list
		fillInFileArray(mServer.listFiles(getLocalServerPath(), null));
		
		// Runs after fillInFileArray has refilled mFileList, so the adapter never draws a
		// half-built list.
		mAdapterFileLocal.notifyDataSetChanged();
		//total file count
		if(mFileList.size()>0){
			layout_list.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
			
			//The refresh list needs to scroll to the top
			lv_files.setSelection(0);	
			this.showPopButtons(false);
		}else{
			layout_list.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
		}
        ((ActivityMain)getActivity()).switchActionBar();
	}
	
	private void check_SD_Card() {
		// requires at least api 24.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StorageManager mStorageManager = null;
			StorageVolume mStorageVolume = null;
			Intent intent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Finds the storage volume that holds the current directory; if there is none, the
				// generic document-tree picker is opened instead.
				mStorageManager =  getActivity().getSystemService(StorageManager.class);
				mStorageVolume = mStorageManager
						.getStorageVolume(new File(this.getLocalServerPath().nodePath()));

				if (mStorageVolume != null) {
					intent = mStorageVolume.createAccessIntent(null);
				}
			}
			if (intent == null) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			}
			startActivity(intent);
		}
	}

	/**
	 *  Jump to the specified directory
	 */
	public void locateFile(String nodePath, String focusName){
        // Internal storage is tested first; an SD path is accepted only when an SD card is
        // present, and a path under neither root returns with nothing changed.
        String path = ((MyLocalHostServer)mServer).getInternalRootDir().nodePath();
        // One leading slash is dropped from a doubled root, e.g. "//data" becomes "/data", so
        // "/data/docs" matches it and leaves "/docs" as the relative path.
        if(path.startsWith("//")) path = path.substring(1);
        if(nodePath.startsWith(path)){
            isInternalStorage = true;
            //if from outside directory
            mDirs.clear();
            //get relative path
            String relative_path = nodePath.replaceFirst(path, "");
            // Any earlier relative path is cleared first, so the jump replaces the current
            // location rather than adding to it.
            mDirs.appendSelf(relative_path, relative_path, true);
        }else{
            if (!((MyLocalHostServer)mServer).isHasSdcard()) {
                return;
            }
            if(nodePath.startsWith(((MyLocalHostServer)mServer).getSdcardRootDir().nodePath())){
                isInternalStorage = false;
                //if from outside directory
                mDirs.clear();
                //get relative path
                String relative_path = nodePath.replaceFirst(((MyLocalHostServer)mServer).getSdcardRootDir().nodePath(), "");
                mDirs.appendSelf(relative_path, relative_path, true);
            }else{
                return;
            }
        }
		
		//show back img
		if(backImgCallback != null){
            backImgCallback.showBackImg(true);
		}

		// Shows the file list in place of the root chooser before reloading it, because the jump
		// may come from the chooser.
		ll_root.setVisibility(View.GONE);
		layout_files.setVisibility(View.VISIBLE);

		//update the local data
		this.showFileList();
		//scroll to item
		if(!TextUtils.isEmpty(focusName)){
			scrollToFile(focusName);
		}
	}
	
	/**
	 * open file directory
	 */
	@Override
	public void openFolder(AbsFile file) {
		// Goes one level down by adding the folder name to mDirs and then reloads the list from
		// storage.
		mDirs.appendSelf(file.getFileName(), file.getFileName(), false);
		//update list
		showFileList();
	}
	
	/**
	 * Returns true when the back press was handled here and false when the root chooser is already
	 * showing, which leaves the press to the caller.
	 */
	private boolean openUpperDirectory() {
		ActivityMain activity = (ActivityMain)getActivity();
		// This flag is used once: the first back press after it was set only clears it and does
		// not change the directory.
		if(activity.isfromtaskpage) {
			activity.isfromtaskpage = false;
			return true;
	}
		
		if(ll_root.getVisibility() == View.VISIBLE) {
			return false;
		}
		
		//previous button retracts
		if(mDirs.getDepth() > 0){
			//When returning to the previous level, the last node is removed
			Pair<String, String> last_node = mDirs.removeLast();
			//get file list
			showFileList();
			//Return level title and scroll to the file/folder specified by the name of the level
			scrollToItem(this.getFileIndex(last_node.first));
		}else{
			//hide back button
	       if(backImgCallback != null){
               backImgCallback.showBackImg(false);
           }

			// At depth 0 the next back step leaves the files and shows the root chooser with the
			// back image hidden.
			ll_root.setVisibility(View.VISIBLE);
			layout_files.setVisibility(View.GONE);
		}
		return true;		
    }
	
	/**
	 * add sorted directory
	 */
	private void fillInFileArray(List<AbsFile> fileList) {
		// Each refill also clears the shared selection and tells its observers, so any reload
		// leaves no file selected.
		mFileList.clear();
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
        MySubjects.getInstance().getSelectFileSubject().Notify();
		for(int i=0; i<fileList.size(); i++){
            // not show the hidden file(some virtual path)
			if(fileList.get(i).isReadable() && !fileList.get(i).getFileName().contains("$")) {
				mFileList.add(fileList.get(i));
			}
		}
		//sort
		Collections.sort(mFileList, new FileSorter());
	}
	
	/**
	 * handle back key
	 */
	public boolean onBackKeyPressed() {
		// Passes the result through unchanged: true means the press was handled.
		return this.openUpperDirectory();
	}
	
	/**
	 * scroll to top
	 */
	public void scrollTop(){
		// Posted so the scroll runs after any pending layout of the list; it scrolls to row 0 over
		// 10 ms.
		lv_files.post(new Runnable() {
	        @Override
	        public void run() {
	        	lv_files.smoothScrollToPositionFromTop(0,0,10);
	        }
	    });
	}
	
	/**
	 * scroll to file
	 */
	public void scrollToFile(String focusName){
		// Scrolls only when the name is listed; an unknown name leaves the position as it is.
		if (focusName != null) {
			int index = this.getFileIndex(focusName);
			if(index >= 0 ){
				lv_files.smoothScrollToPositionFromTop(index, 0, 10);
			}
		}
	}
	
	/**
	 * scroll to the item
	 */
	public void scrollToItem(final int index){
		// A negative index, such as the -1 from getFileIndex for a missing name, is ignored.
		if(index >= 0) {
            lv_files.smoothScrollToPositionFromTop(index, 0, 10);
        }
	}
	
	/**
	 * get file location in list, -1 if not found
	 */
	private int getFileIndex(String fileName){
		// The counter starts at -1 and is raised before each compare, so the first file gets index
		// 0; the first exact match wins.
		int i = -1;
		for(AbsFile file: mFileList){
			i++;
			if(file.getFileName().equals(fileName)){
				return i;
			}
		}
		return -1; 
	}


	@Override
	public void Update(int mode) {
		// A sort notification with mode 2 re-sorts the files already loaded without reading
		// storage again, so the selection is kept.
		if(mode == 2){
			Collections.sort(mFileList, new FileSorter());
	        mAdapterFileLocal.notifyDataSetChanged();
		}
	}

	@Override
	public void previewFile(AbsFile file) {
        //normal edit  listener
        File originFile = (File) file.getOriginFile();
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // From API 24 the file is passed as a FileProvider content URI with read permission
        // granted; getUriForFile throws if the authority does not match a provider the app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // only readable
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // need to provider to share uri to be compatible with N or later
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", originFile);
            intent.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file));
        } else {
            // Below API 24 a plain file URI is used, together with the new-task flag.
            Uri uri = Uri.fromFile(originFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file));
        }
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A file type that no installed app can open is only logged, so the user sees nothing
            // happen.
            android.util.Log.w(TAG, "no app can open this file", e);
        }
	}

	@Override
	public void befClick() {
		
	}
	/**
	 * Handles the create-folder dialog by creating the typed name in the directory currently
	 * shown.
	 */
	class ConfirmCreateCallback implements DialogEditText.ConfirmCallback {
        @Override
        public void confirm(String content) {
            // Rejects null, empty or whitespace-only names; a name that passes is sent as typed,
            // without trimming.
            if(content == null|| TextUtils.isEmpty(content.trim())){
                Toast.makeText(getActivity(), R.string.error_empty_folder_name,Toast.LENGTH_SHORT).show();
            }else{
                CreateFolderCallback callback = new CreateFolderCallback() {
                    @Override
                    public void onSuccess(SmartPath newPath) {
                        //refresh directory
                        showFileList();
                        Toast.makeText(getActivity(), R.string.create_folder_success,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFolderExists(SmartPath existingPath) {
                        //folder is existing
                        Toast.makeText(getActivity(), R.string.create_folder_exists,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(SmartPath failedPath) {
                        //create folder failed
                        Toast.makeText(getActivity(), R.string.create_folder_failed,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(String err) {
                        Toast.makeText(getActivity(), err,Toast.LENGTH_SHORT).show();
                    }
                };
                //create folder
                mServer.createFolder(getLocalServerPath(), content.toString(), CommonData.currentDesSpace, "", 1, callback);
            }
        }
    }
	@Override
	public void refreshData() {
		// Redraws the current rows without reading storage again; the null check covers calls made
		// before initListView.
		if (mAdapterFileLocal != null) {
			mAdapterFileLocal.notifyDataSetChanged();
		}
	}

    public interface BackImgCallback {
        public void showBackImg(boolean isShow);
    }

    /**
     * May stay null; every use checks it first, so the back image is only toggled once a host has
     * set a callback.
     */
    public BackImgCallback backImgCallback;

    public void setBackImgCallback (BackImgCallback callback) {
        this.backImgCallback = callback;
    }

    public void showPopButtons(boolean show) { }
    public void hidePopButtons() {}
}
