/*
 * Browses the device's local storage as a file list: the user picks internal storage or SD card on
 * a root panel, then walks folders whose path below that root is kept in mDirs and joined to the
 * root by getLocalServerPath. showFileList lists that directory through the local server, filters
 * and sorts the entries into mFileList, and swaps between the list and the empty view; locateFile,
 * openFolder and openUpperDirectory change mDirs and then call it. Selection and mode state live
 * in the MySubjects singletons, which item clicks, Update callbacks and the delete, rename, move
 * and copy methods all read and change. onCreateView creates mDirs, mServer and the views, so it
 * must run before any other method.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileLocal;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileSorter;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.widgets.controls.MyAutoRefreshListView;
import com.renlalia.wanyoucloud.widgets.swipelistview.SwipeMenuAutoRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地服务器,内置存储器与SD卡
 */
public class FragmentLocal_not_update extends FragmentFiles implements View.OnClickListener, IObserver {

	private static final String TAG = "FragmentLocal_not";
	private LinearLayout ll_internal_storage;
	private LinearLayout ll_sdcard;
	public LinearLayout ll_root;
	private boolean firstScrollFlag = true;
	private FrameLayout layout_files;
	private FrameLayout layout_list;
	private FrameLayout layout_empty;

	private static final int REQUEST_SEARCH = 9876;
	private static final int HIDE_POP_BUTTONS = 9898;
	private static final int HIDE_BUTTON_DELAY = 2000;

	/**
	 * Chooses which root getLocalServerPath starts from; set by the two storage buttons and by
	 * locateFile.
	 */
	private boolean isInternalStorage = true;
	/**
	 * Given to the adapter only once, in initListView, so a later setMode changes getCurrentFiles
	 * but not the adapter; value 1 makes getCurrentFiles return folders only.
	 */
	private int mode = 0;
	//添加activity的监听
	ActivityUploadServer uploadServer;
	/**
	 * The upload activity gets the root panel's visibility through setBack after each listing and
	 * after each back step.
	 */
	public  void setUploadServer(ActivityUploadServer uploadServer){
		this.uploadServer = uploadServer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_not_update, container, false);
		mContext = getActivity();

		ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		ll_internal_storage = (LinearLayout) view.findViewById(R.id.ll_internal_storage);
		ll_internal_storage.setOnClickListener(this);
		ll_sdcard = (LinearLayout) view.findViewById(R.id.ll_sdcard);
		ll_sdcard.setOnClickListener(this);
		layout_files = (FrameLayout) view.findViewById(R.id.layout_files);
		layout_list = (FrameLayout) view.findViewById(R.id.layout_list);
		layout_empty = (FrameLayout) view.findViewById(R.id.layout_empty);
		// An empty mDirs means the storage root itself.
		mDirs = new SmartPath();
		mServer = MyLocalHostServer.getInstance();
		// With no SD card the button is hidden, and locateFile also skips the SD branch, so only
		// internal storage can be chosen.
		if (!((MyLocalHostServer) mServer).isHasSdcard()) {
			ll_sdcard.setVisibility(View.GONE);
		}

		// The layouts must already be found here, because initListView lists the current directory
		// at once and toggles layout_list and layout_empty.
		initListView(view);

		// Jumps to the configured default path; if it lies under neither root, locateFile changes
		// nothing and the root-level listing stays.
		locateFile(Configurations.getDefaultLocalRootPath(), null);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	private void initListView(View view) {
		lv_files = (SwipeMenuAutoRefreshListView) view.findViewById(R.id.lv_files);

		// The adapter is built on mFileList itself, so refilling that list and calling
		// notifyDataSetChanged is enough to update the view.
		mAdapterFileLocal = new AdapterFileLocal(getActivity(), mFileList, getAuthorization()) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				firstScrollFlag = true;
			}
		};
		mAdapterFileLocal.setMode(mode);
		lv_files.setAdapter(mAdapterFileLocal);

		// 发起文件列表请求
		showFileList();

		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long rowId) {
				// Clicks at or past the adapter's count are ignored, as are null items.
				if (mAdapterFileLocal.getCount() <= position) {
					return;
				}
				AbsFile f = (AbsFile) mAdapterFileLocal.getItem(position);
				if (f == null) {
					return;
				}
				// In modes 0 and 2 a click opens a folder and ignores plain files; any other mode
				// toggles the file in the shared selection.
				if (MySubjects.getInstance().getModeSubject().getMode() == 0 || MySubjects.getInstance().getModeSubject().getMode() == 2) {
					if (f.isDirectory()) {
						openFolder(f);
					}

				} else {
					MySubjects.getInstance().getSelectFileSubject().toggle(f);
					// The all-selected flag is true only when the selected count equals the listed
					// count, e.g. 3 of 3.
					MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());

					MySubjects.getInstance().getSelectFileSubject().Notify();
					//更新模式，显示选择的文件夹
					refreshData();
				}

			}
		});

		lv_files.setOpenInterpolator(new BounceInterpolator());
		lv_files.setCloseInterpolator(new BounceInterpolator());
		lv_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				Log.e(TAG, "onItemLongClick: "+pos+"||"+id );
				AbsFile file = (AbsFile)parent.getAdapter().getItem(pos);
				DialogFileDetail dialogFileDetail = new DialogFileDetail(getActivity(), file, R.style.customizedDialog);
				dialogFileDetail.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		lv_files.setOnRefreshListener(new MyAutoRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Listing is synchronous, so the refresh can be marked complete right after it.
				showFileList();
				lv_files.onRefreshComplete();
			}
		});
	}

	public void deleteFiles() {
		// Works on the shared selection, which any relisting clears through fillInFileArray.
		List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
		if (files.size() == 0) {
			return;
		}
		// The first entry decides between the file and folder messages; this only matters when
		// exactly one item is selected.
		boolean isFile = !files.get(0).isDirectory();

		int successCount = 0;
		for (AbsFile f : files) {//执行删除操作
			// AbsFile operations report success as 1; any other value counts as a failure.
			if (f.delete() == 1) {
				successCount++;
			}
		}
		// With several items the toast shows how many were deleted even if some failed, e.g. 2 of
		// 3 shows 2; when all fail the list is not reloaded.
		if (successCount > 0) {
			if (files.size() > 1) {
				String promptString = getActivity().getString(R.string.delete_multi_file_success);
				Toast.makeText(getActivity(), String.format(promptString, successCount), Toast.LENGTH_SHORT).show();

				showFileList();
			} else {
				if (isFile) {
					Toast.makeText(getActivity(), R.string.delete_single_file_success, Toast.LENGTH_SHORT).show();
					showFileList();
				} else {
					Toast.makeText(getActivity(), R.string.delete_single_folder_success, Toast.LENGTH_SHORT).show();
					showFileList();
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void renameFile(String destName) {
		List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

		// Needs a non-empty selection, since get(0) throws on an empty list; only the first
		// selected file is renamed.
		AbsFile f = files.get(0);
		boolean success = f.renameTo(destName) == 1;

		if (success) {
			Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
			showFileList();
		} else {
			Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void moveFile(SmartPath destDir) {
		List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

		int failCount = 0;
		int successCount = 0;
		for (AbsFile f : files) {
			if (f.moveTo(destDir) == 1) {
				successCount++;
			} else {
				failCount++;
			}
		}
		// Three outcomes: all moved, none moved, or partial, where e.g. 2 moved and 1 failed fills
		// the message with (2, 1). After any success the view jumps to destDir and scrolls to the
		// first file's name. That name is read as an argument before locateFile runs, which
		// matters because relisting clears the list getSelectedFiles returns. An empty selection
		// takes the all-success branch and get(0) throws.
		if (failCount == 0) {
			Toast.makeText(getActivity(), R.string.move_success, Toast.LENGTH_SHORT).show();
			locateFile(destDir.nodePath(), files.get(0).getFileName());
		} else if (successCount == 0) {
			Toast.makeText(getActivity(), R.string.move_failed, Toast.LENGTH_SHORT).show();
		} else {
			String promptString = getActivity().getString(R.string.move_partial_success);
			promptString = String.format(promptString, successCount, failCount);
			Toast.makeText(getActivity(), promptString, Toast.LENGTH_SHORT).show();
			locateFile(destDir.nodePath(), files.get(0).getFileName());
		}
	}

	public void copyFile(SmartPath destDir) {
		// Toasts and string lookups need the activity, so nothing is done while detached;
		// otherwise this follows the same outcome rules as moveFile.
		if (getActivity() == null) {
			return;
		}
		List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

		int failCount = 0;
		int successCount = 0;
		for (AbsFile f : files) {
			if (f.copyTo(destDir) == 1) {
				successCount++;
			} else {
				failCount++;
			}
		}
		if (failCount == 0) {
			Toast.makeText(getActivity(), R.string.copy_success, Toast.LENGTH_SHORT).show();
			locateFile(destDir.nodePath(), files.get(0).getFileName());
		} else if (successCount == 0) {
			Toast.makeText(getActivity(), R.string.copy_failed, Toast.LENGTH_SHORT).show();
		} else {
			String promptString = getActivity().getString(R.string.copy_partial_success);
			promptString = String.format(promptString, successCount, failCount);
			Toast.makeText(getActivity(), promptString, Toast.LENGTH_SHORT).show();
			locateFile(destDir.nodePath(), files.get(0).getFileName());
		}
	}


	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.ll_internal_storage:
				// Both storage buttons keep mDirs, relying on it being empty whenever the root
				// panel shows, which openUpperDirectory and the home button ensure.
				ll_root.setVisibility(View.GONE);
				layout_files.setVisibility(View.VISIBLE);
				isInternalStorage = true;
				showFileList();
				if(backImgCallback!=null){
					backImgCallback.showBackImg(true);//显示back图片
				}

				break;

			case R.id.ll_sdcard:
				ll_root.setVisibility(View.GONE);
				layout_files.setVisibility(View.VISIBLE);
				isInternalStorage = false;
				showFileList();
				if(backImgCallback!=null){
					backImgCallback.showBackImg(true);
				}

				break;

			case R.id.iv_home_dir:
				ll_root.setVisibility(View.VISIBLE);
				layout_files.setVisibility(View.GONE);
				// Emptying mDirs makes the next storage choice start at that storage's root.
				mDirs.clear();

				break;

			case R.id.iv_top:
				scrollTop();
				break;

			default:
				break;
		}
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 999 carries a folder path and a file name; both must be non-empty for the
		// jump, otherwise only the file area is shown.
		if (resultCode == 999) {
			ll_root.setVisibility(View.GONE);
			layout_files.setVisibility(View.VISIBLE);
			String folder_name_path = data.getStringExtra("RESULT_FOLDER_NAME_PATH");
			String file_name = data.getStringExtra("RESULT_FILE_NAME");

			if(!TextUtils.isEmpty(folder_name_path)&&!TextUtils.isEmpty(file_name)){
				locateFile(folder_name_path, file_name);
			}
		}
	}

	private SmartPath getLocalServerPath() {
		SmartPath result;
		if (isInternalStorage) {
			result = ((MyLocalHostServer) mServer).getInternalRootDir().copy();
		} else {
			result = ((MyLocalHostServer) mServer).getSdcardRootDir().copy();
		}
		// The relative segments in mDirs are added after the chosen root's path.
		result.appendSelf(mDirs);
		return result;
	}

	public boolean isCurrentDirRoot() {
		// Depth 0 means the current directory is the storage root.
		return mDirs.getDepth() == 0;
	}

	public void showFileList(){
		getLocalServerPath();
		// A null second argument is passed to listFiles; fillInFileArray then resets the shared
		// selection, so every relisting drops selected files.
		List<AbsFile> resultFiles = mServer.listFiles(getLocalServerPath(), null);
		fillInFileArray(resultFiles);

		mAdapterFileLocal.notifyDataSetChanged();
		// A non-empty listing shows the list scrolled to the top; an empty one shows the
		// placeholder instead.
		if(mFileList.size()>0){
			layout_list.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
			lv_files.setSelection(0);
		}else {
			layout_list.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
		}
		if(uploadServer!=null){
			Log.e(TAG, "showFileList: "+ll_root.getVisibility());
			uploadServer.setBack(ll_root.getVisibility());
		}

	}

	/**
	 * @param dirPath 目录的完整路径
	 * @param fileName file name
	 */
	public void locateFile(String dirPath, String fileName) {
		// Picks the root by string prefix, checking internal storage first; a leading "//" in the
		// internal root becomes "/" before comparing. The rest of the path after the root is added
		// to mDirs as one entry, and replaceFirst reads the root path as a regular expression.
		String internalRootPath = ((MyLocalHostServer) mServer).getInternalRootDir().nodePath();
		if (internalRootPath.startsWith("//"))
			internalRootPath = internalRootPath.substring(1);
		if (dirPath.startsWith(internalRootPath)) {
			isInternalStorage = true;
			mDirs.clear();
			String relativePath = dirPath.replaceFirst(internalRootPath, "");
			mDirs.appendSelf(relativePath, relativePath, true);
		} else if (((MyLocalHostServer) mServer).isHasSdcard() &&
				dirPath.startsWith(((MyLocalHostServer) mServer).getSdcardRootDir().nodePath())) {
			isInternalStorage = false;
			mDirs.clear();
			String relativePath = dirPath.replaceFirst(((MyLocalHostServer) mServer).getSdcardRootDir().nodePath(), "");
			mDirs.appendSelf(relativePath, relativePath, true);
		} else {
			// Paths under neither root, or under the SD root when no card is present, leave every
			// state unchanged.
			return;
		}
		if(backImgCallback!=null){
			backImgCallback.showBackImg(true);
		}
		ll_root.setVisibility(View.GONE);
		layout_files.setVisibility(View.VISIBLE);
		showFileList();
		// Scrolling happens after showFileList so that mFileList already holds the new directory.
		if (!TextUtils.isEmpty(fileName)) {
			scrollToFile(fileName);
		}
	}


	@Override
	public void openFolder(AbsFile destFile) {
		// The folder name is stored as both parts of the pair; openUpperDirectory later uses the
		// first part to scroll back to this folder.
		mDirs.appendSelf(destFile.getFileName(), destFile.getFileName(), false);
		showFileList();
	}

	private boolean openUpperDirectory() {
		// In mode 1 back does not navigate: it clears the selection, switches to mode 2, notifies
		// and returns true.
		if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
			MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
			MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();

			MySubjects.getInstance().getModeSubject().setMode(2);
			MySubjects.getInstance().getModeSubject().Notify();
		} else {

			// Already at the storage picker, so false tells the caller the back key was not used
			// here.
			if (ll_root.getVisibility() == View.VISIBLE) {
				return false;
			}
		if (mDirs.getDepth() > 0) {
			// Going up relists the parent and scrolls to the folder just left, found by its name.
			Pair<String, String> removed = mDirs.removeLast();
			showFileList();
			scrollToItem(getFileIndex(removed.first));
		} else {
				// At depth 0 back returns to the storage picker and hides the back image.
				Log.e(TAG, "openUpperDirectory: 0000000");
			if(backImgCallback!=null){
				backImgCallback.showBackImg(false);
			}

			ll_root.setVisibility(View.VISIBLE);
			layout_files.setVisibility(View.GONE);

		}
		if(uploadServer!=null){
			uploadServer.setBack(ll_root.getVisibility());
		}

		}
		return true;
	}

	private void fillInFileArray(List<AbsFile> files) {
		mFileList.clear();
		// Every refill empties the shared selection and notifies its observers before any entries
		// are added.
		MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
		MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
		MySubjects.getInstance().getSelectFileSubject().Notify();
		for (int i = 0; i < files.size(); i++) {
			// Keeps only readable entries whose names hold no "$", so e.g. "a$b" is left out.
			if (files.get(i).isReadable() && !files.get(i).getFileName().contains("$")) {
				mFileList.add(files.get(i));
			}
		}
		// Update code 2 re-sorts with the same FileSorter.
		Collections.sort(mFileList, new FileSorter());
	}

	public boolean onBackKeyPressed() {
		return openUpperDirectory();
	}

	public void scrollTop() {
		// Posting queues the scroll behind work already waiting on the view's message queue, such
		// as a pending layout.
		lv_files.post(new Runnable() {
			@Override
			public void run() {
				lv_files.smoothScrollToPositionFromTop(0, 0, 10);
			}
		});
	}

	public void scrollToFile(String fileName) {
		if (fileName != null) {
			int indexOfTargetFile = getFileIndex(fileName);
			if (indexOfTargetFile >= 0) {
				lv_files.smoothScrollToPositionFromTop(indexOfTargetFile, 0, 10);
			}
		}
	}

	public void scrollToItem(int indexOfTargetFile) {
		if (indexOfTargetFile >= 0) {
			lv_files.smoothScrollToPositionFromTop(indexOfTargetFile, 0, 10);
		}
	}

	private int getFileIndex(String fileName) {
		// Starting at -1 and incrementing before the compare makes the first entry index 0; the
		// first exact match wins, and -1 (not found) is ignored by scrollToItem and scrollToFile.
		int index = -1;
		for (AbsFile file : mFileList) {
			++index;
			if (file.getFileName().equals(fileName)) {
				return index;
			}
		}
		return -1;
	}

	@Override
	public void Update(int code) {
		// Observer callback: 0 refreshes and, in mode 2, clears the selection; 2 re-sorts in
		// place; 4 turns selection mode 1 back into mode 0 once nothing is selected; other codes
		// are ignored.
		switch (code) {
			case 0: {
				refreshData();
				if (MySubjects.getInstance().getModeSubject().getMode() == 2){
					MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
				}
			}
			break;
			case 2: {
				Collections.sort(mFileList, new FileSorter());
				mAdapterFileLocal.notifyDataSetChanged();
			}
			break;
			case 4: {
				if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
					if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
						MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
						MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
						MySubjects.getInstance().getModeSubject().setMode(0);
						MySubjects.getInstance().getModeSubject().Notify();
					}
				} else if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 1) {
					AbsFile currentFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
					if (!MySubjects.getInstance().getServerSubject().isCurrentLocal()) {
						AbsFile remoteFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
					}
				} else {
					int count = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
				}
			}
		}
	}


	@Override
	public void previewFile(AbsFile file) {

		// The cast assumes getOriginFile returns a java.io.File and throws otherwise.
		File fileToPreview = (File) file.getOriginFile();

		Intent openFileIntent = new Intent();
		openFileIntent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// AUTHORITY 为manifest中provider 的 authorities
			openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", fileToPreview);
			String type = FileUtil_lenovo.getMIMEString(file);
			openFileIntent.setDataAndType(contentUri, type);
		} else {
			Uri uri = Uri.fromFile(fileToPreview);
			openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = FileUtil_lenovo.getMIMEString(file);
			openFileIntent.setDataAndType(uri, type);
		}


		// Throws ActivityNotFoundException if no app handles the MIME type.
		getActivity().startActivity(openFileIntent);
	}
	public void setMode(int mode){
		this.mode = mode;
	}

	@Override
	public void befClick() {
	}

	/**
	 * Called with true on entering a storage or locating a file, and with false on returning to
	 * the storage picker.
	 */
	public interface BackImgCallback{
		//显示back图片
		public void showBackImg(boolean show);
	}
	public BackImgCallback backImgCallback;
	public void setBackImgCallback(BackImgCallback backImgCallback){
		this.backImgCallback = backImgCallback;
	}

	@Override
	public List<AbsFile> getCurrentFiles() {
		List<AbsFile>folders = new ArrayList<>();
		// In mode 1 with entries, a new list of the non-file entries is returned; otherwise the
		// live mFileList itself, so changing it changes the adapter's data.
		if(mode ==1&&mFileList.size()>0){
				for(AbsFile absFile:mFileList){
					if(!absFile.isFile()){
						folders.add(absFile);
					}
				}
			return folders;
		}
		return mFileList;
	}
}
