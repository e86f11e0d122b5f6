/*
 * Lets the user search files by name, either on the local device or on the current remote server,
 * and hands a chosen result back to the caller. The search scope comes from intent extras, and the
 * rule flags come from saved configuration. startSearch runs the search on a single-thread
 * executor. There MySearchCallback buffers each hit in tempFileList under a one-permit semaphore
 * and posts a message, and the main-thread handler moves the buffered hits into fileList, which
 * backs the adapter. MyBreakPoint stops the search once the activity is destroyed or fileList
 * grows past MAX_RESULT_NUM, and tapping a deep enough result returns its folder and id paths
 * through setResult.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.callback.SearchCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.BreakPoint;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterSearchFile;
import com.renlalia.wanyoucloud.renlalia.controls.MySearchBar;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.search.ActivitySearchRule;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemNavigation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public class ActivitySearchResult extends BaseActivity {
	private static final String TAG = "ActivitySearchResult";
	/**
	 * MyBreakPoint stops only once fileList holds more than this, so at least 101 results are
	 * shown before a stop; hits still waiting in tempFileList are not counted.
	 */
	private static final int MAX_RESULT_NUM = 100;

	/**
	 * Intent extra keys read in onCreate: local or remote server, whether to search the whole
	 * device, and the starting folder as a name path plus a matching id path.
	 */
	public static final String IS_LOCAL_SERVER = "IS_LOCAL_SERVER";
	public static final String IS_ROOT = "IS_ROOT";
	public static final String KEY_NAME_PATH = "KEY_NAME_PATH";
	public static final String KEY_ID_PATH = "KEY_ID_PATH";

	/**
	 * Keys of the result intent built by MyItemClickListener and returned with result code
	 * RESULT_SEARCH.
	 */
	public static final String RESULT_FOLDER_NAME_PATH = "RESULT_FOLDER_NAME_PATH";
	public static final String RESULT_FOLDER_ID_PATH = "RESULT_FOLDER_ID_PATH";
	public static final String RESULT_FILE_NAME = "RESULT_FILE_NAME";
	public static final String RESULT_FILE_ID = "RESULT_FILE_ID";

	public static final int RESULT_SEARCH = 999;

	/**
	 * Set in onDestroy; MyBreakPoint reads it to stop the running search, and the search task
	 * reads it to skip posting the end message.
	 */
	private boolean forceBreak = false;

	private boolean isLocalServer = false;
	private boolean isRoot = false;
	private String namePathContainsRoot;
	private String idPathContainsRoot;

	/**
	 * With a single permit this works as a lock on tempFileList, shared by the search callback
	 * that adds hits and the handler that drains them.
	 */
	private Semaphore semSearchedFiles = new Semaphore(1);

	/**
	 * fileList is what the adapter shows and is changed by the handler; tempFileList buffers hits
	 * reported by the search until the handler merges them.
	 */
	private List<AbsFile> fileList;
	private List<AbsFile> tempFileList;

	private AdapterSearchFile adapterSearchFile;

	private final int REQUEST_SEARCH_RULE = 111;

	private ListView lv_result;
	private MySearchBar sb;
	private TextView tv_search;

	private ViewSettingItemNavigation vsin_rules;

	private final MyFileFilter myFilter = new MyFileFilter();

	/**
	 * When true, a non-root search starts at the storage or server root that contains the current
	 * folder rather than at the folder itself.
	 */
	private boolean isSearchRoot = false;;

	private String searchStr;

	private static final int SEARCH_FILE_BEGIN = 9999;
	private static final int SEARCH_FILE_PROCESSING = 9998;
	private static final int SEARCH_FILE_END = 9997;

	/**
	 * One worker thread, so searches run one after another; the search inputs stay disabled until
	 * SEARCH_FILE_END turns them back on.
	 */
	private ExecutorService executor;
	Future<Integer> future;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		Intent intent = getIntent();
		if (intent != null) {
			isLocalServer = intent.getBooleanExtra(IS_LOCAL_SERVER, false);
			isRoot = intent.getBooleanExtra(IS_ROOT, false);
			namePathContainsRoot = intent.getStringExtra(KEY_NAME_PATH);
			idPathContainsRoot = intent.getStringExtra(KEY_ID_PATH);
		}
		fileList = new ArrayList<AbsFile>();
		tempFileList = new ArrayList<AbsFile>();

		initActionBar();
		initView();
		// Rule flags are restored from saved configuration here, and onActivityResult updates both
		// the filter and the configuration.
		myFilter.caseSensitive = Configurations.isCaseSensitive();
		myFilter.wholeWordMatching = Configurations.isWholeWordMatching();
		myFilter.showFilesOnly = Configurations.isSearchFilesOnly();
		isSearchRoot = Configurations.isSearchFromRoot();

		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	protected void onDestroy() {
		forceBreak = true;
		if (executor != null) {
			executor.shutdown();
		}
		super.onDestroy();
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		if (null != bar) {
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View cv = LayoutInflater.from(this).inflate(
					R.layout.action_bar_search, null);
			bar.setCustomView(cv);

			sb = (MySearchBar) cv.findViewById(R.id.sb);
			tv_search = (TextView) cv.findViewById(R.id.tv_search);
			tv_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSearch();
				}
			});
			ImageView iv_back = (ImageView) cv.findViewById(R.id.iv_action);
			iv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivitySearchResult.this.finish();
				}
			});
		}
	}

	private void initView() {
		vsin_rules = (ViewSettingItemNavigation) findViewById(R.id.vsi_rules);
		// 跳转搜索规则设置界面
		vsin_rules
				.setOnNavigatedListener(new ViewSettingItemNavigation.OnNavigatedListener() {

					@Override
					public void onNavigated(View v) {
						Intent intent = new Intent(ActivitySearchResult.this,
								ActivitySearchRule.class);
						ActivitySearchResult.this.startActivityForResult(
								intent, REQUEST_SEARCH_RULE);
					}
				});

		String location = null;

		// The hint names the search location: the phone for a root search, otherwise internal
		// storage or the SD card, chosen by which root path the folder's name path starts with; if
		// neither matches, location stays null.
		if (isLocalServer) {
			if (isRoot) {
				location = getString(R.string.mobile_phone);
				location = String.format(getString(R.string.search_in), location);
			} else if (namePathContainsRoot
					.startsWith(MyLocalHostServer.getInstance()
							.getInternalRootDir().nodePath())) {
				location = getString(R.string.internal_storage);
				location = String.format(getString(R.string.search_in), location);
			} else if (MyLocalHostServer.getInstance().isHasSdcard()
					&& namePathContainsRoot.startsWith(MyLocalHostServer
							.getInstance().getSdcardRootDir().nodePath())) {
				location = getString(R.string.sdcard);
				location = String.format(getString(R.string.search_in), location);
			}
		} else {
			// Without a current remote server there is nothing to search, so the activity closes
			// before the result list is set up.
			if (MySubjects.getInstance().getServerSubject()
					.getCurrentRemoteServer() == null) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.account_information_error),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			location = MySubjects.getInstance().getServerSubject()
					.getCurrentRemoteServer().getDisplayAddress();
			location = String.format(getString(R.string.search_in), location);
		}

		sb.setHint(location);

		lv_result = (ListView) findViewById(R.id.lv_search_result);
		adapterSearchFile = new AdapterSearchFile(this, fileList);
		lv_result.setAdapter(adapterSearchFile);
		lv_result.setOnItemClickListener(new MyItemClickListener());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter starts a search on key-down only, and only while the search button is enabled, so
		// holding or releasing the key does not start a second search.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if(event.getAction() != KeyEvent.ACTION_UP && tv_search.isEnabled()){
				startSearch();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void startSearch() {
		searchStr = sb.getText().toString();

		if (TextUtils.isEmpty(searchStr)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.search_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both inputs stay disabled until the handler receives SEARCH_FILE_END.
		sb.setEnabled(false);
		tv_search.setEnabled(false);

		adapterSearchFile.setRegString(searchStr);

		// Old results are cleared on the main thread before the task is submitted, so hits from a
		// previous search cannot mix with the new ones.
		fileList.clear();
		tempFileList.clear();
		adapterSearchFile.notifyDataSetChanged();

		Toast.makeText(this, R.string.search_begin, Toast.LENGTH_SHORT).show();

		future = executor.submit(new Callable<Integer>() {

			@Override
			public Integer call() {
				// The query is copied into the filter just before searching, because MyFileFilter
				// matches names against reg.
				myFilter.reg = searchStr;
				int count = 0;
				if (isLocalServer) {
					count += searchInLocal();
				} else {
					count = searchInRemote();
				}

				// After onDestroy no end message is posted, so the handler does not re-enable the
				// inputs or show the count.
				if (!forceBreak) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = count;
					msg.what = SEARCH_FILE_END;
					msg.sendToTarget();
				}
				return count;
			}
		});
	}

	/**
	 * A root search covers internal storage and then the SD card if one is present, summing the
	 * lengths of both result arrays. Otherwise one search runs from the intent's folder; with
	 * isSearchRoot it starts instead from whichever storage root the folder's name path begins
	 * with, and falls back to the folder itself.
	 */
	private int searchInLocal() {
		int count = 0;
		MyLocalHostServer server = MyLocalHostServer.getInstance();
		if (isRoot) {
			AbsFile[] files = server.searchFilesAt(
					server.getInternalRootDir(), searchStr, myFilter,
					new MyBreakPoint(), new MySearchCallback());
			count += files.length;
			if (!server.isHasSdcard())
				return count;
			files = server.searchFilesAt(server.getSdcardRootDir(), searchStr,
					myFilter, new MyBreakPoint(), new MySearchCallback());
			count += files.length;
		} else {
			AbsFile[] files = server
					.searchFilesAt(
							isSearchRoot ? (namePathContainsRoot
									.startsWith(server.getInternalRootDir()
											.nodePath()) ? server
									.getInternalRootDir()
									: server.isHasSdcard()
											&& namePathContainsRoot
													.startsWith(server
															.getSdcardRootDir()
															.nodePath()) ? server
											.getSdcardRootDir()
											: new SmartPath(
													namePathContainsRoot,
													idPathContainsRoot, true))
									: new SmartPath(namePathContainsRoot,
											idPathContainsRoot, true),
							searchStr, myFilter, new MyBreakPoint(),
							new MySearchCallback());
			count += files.length;
		}
		return count;
	}

	/**
	 * Starts at the server root when isSearchRoot is set, or when the root has a non-empty node
	 * path that the folder's name or id path does not begin with. Otherwise it strips the root
	 * prefix from both paths, e.g. root "/r" and folder "/r/docs" give "/docs", and falls back to
	 * the root if the stripped path has depth 0.
	 */
	private int searchInRemote() {
		Log.e("", "");
		int count = 0;
		AbsRemoteServer server = MySubjects.getInstance().getServerSubject()
				.getCurrentRemoteServer();

		if (server != null) {
			SmartPath pathFrom;
			if (isSearchRoot) {
				pathFrom = server.getRootDir();
			} else if (!TextUtils.isEmpty(server.getRootDir().nodePath())
					&& (!namePathContainsRoot.startsWith(server.getRootDir()
							.nodePath()) || !idPathContainsRoot
					.startsWith(server.getRootDir().realPath()))) {
				pathFrom = server.getRootDir();
			} else {
				String name = TextUtils.isEmpty(server.getRootDir()
						.nodePath()) ? namePathContainsRoot
						: namePathContainsRoot.replaceFirst(Pattern.quote(server.getRootDir()
								.nodePath()), "");
				String id = TextUtils.isEmpty(server.getRootDir()
						.nodePath()) ? idPathContainsRoot
						: idPathContainsRoot.replaceFirst(Pattern.quote(server.getRootDir()
								.realPath()), "");
				pathFrom = new SmartPath(name, id, true);
				if (pathFrom.getDepth() == 0)
					pathFrom = server.getRootDir();
			}
			AbsFile[] files = server.searchFilesAt(pathFrom, searchStr,
					myFilter, new MyBreakPoint(), new MySearchCallback());
			count = files.length;
		}
		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the rule screen's reply with data is handled. A missing extra defaults to case
		// sensitive, with every other flag off.
		if (requestCode == REQUEST_SEARCH_RULE && data != null) {
			boolean caseSensitive = data.getBooleanExtra("CASE_SENSITIVE",
					true);
			boolean wholeWordMatching = data.getBooleanExtra(
					"WHOLE_WORD_MATCHING", false);
			boolean showFilesOnly = data
					.getBooleanExtra("SHOW_FILES_ONLY", false);
			isSearchRoot = data.getBooleanExtra("IS_SEARCH_ROOT", false);
			myFilter.caseSensitive = caseSensitive;
			myFilter.wholeWordMatching = wholeWordMatching;
			myFilter.showFilesOnly = showFilesOnly;

			// Saved so that the next onCreate restores the same rules.
			Configurations.setCaseSensitive(caseSensitive, this);
			Configurations.setWholeWordMatching(wholeWordMatching, this);
			Configurations.setSearchFilesOnly(showFilesOnly, this);
			Configurations.setSearchFromRoot(isSearchRoot, this);
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AbsFile file = fileList.get(position);
			// Results whose full path has depth 3 or less are refused with a toast; only deeper
			// entries are returned to the caller.
			if (file.getFullPath().getDepth() <= 3) {
				Toast.makeText(ActivitySearchResult.this,
						R.string.choose_others, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra(RESULT_FOLDER_NAME_PATH, file.getFolder().nodePath());
			data.putExtra(RESULT_FOLDER_ID_PATH, file.getFolder().realPath());
			data.putExtra(RESULT_FILE_NAME, file.getFileName());
			List<String> ids = file.getFullPath().getIdPath();
			// The returned file id is the last element of the full path's id list.
			data.putExtra(RESULT_FILE_ID, ids.get(ids.size() - 1));
			ActivitySearchResult.this.setResult(RESULT_SEARCH, data);
			ActivitySearchResult.this.finish();
		}

	}

	/**
	 * Unreadable entries are rejected, and so are folders when showFilesOnly is set.
	 * wholeWordMatching needs the whole name to equal reg; otherwise a substring is enough.
	 * Without caseSensitive both sides are lower-cased first, e.g. reg "Doc" matches "mydoc.txt"
	 * only when the search is case-insensitive and not whole-word.
	 */
	class MyFileFilter implements AbsFileFilter {
		public String reg = "test";
		public boolean caseSensitive = false;
		public boolean wholeWordMatching = false;
		public boolean showFilesOnly = true;

		@Override
		public boolean accept(AbsFile file) {
			if (!file.isReadable()) {
				return false;
			}
			if (showFilesOnly && file.isDirectory()) {
				return false;
			}
			if (caseSensitive) {
				if (wholeWordMatching) {
					return file.getFileName().equals(reg);
				} else {
					return file.getFileName().contains(reg);
				}
			} else {
				if (wholeWordMatching) {
					return file.getFileName().toLowerCase()
							.equals(reg.toLowerCase());
				} else {
					return file.getFileName().toLowerCase()
							.contains(reg.toLowerCase());
				}
			}
		}
	}

	/**
	 * The search polls this; it returns true once the activity is destroyed or the shown list
	 * passes MAX_RESULT_NUM.
	 */
	class MyBreakPoint extends BreakPoint {
		@Override
		public boolean checkShouldBreak() {
			if (forceBreak || fileList.size() > MAX_RESULT_NUM) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * the adapter's list is changed and the adapter is notified.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears both lists under the lock, refreshes the adapter and shows the start toast.
			case SEARCH_FILE_BEGIN:
				try {
					semSearchedFiles.acquire();
					fileList.clear();
					tempFileList.clear();
					adapterSearchFile.notifyDataSetChanged();
					Toast.makeText(ActivitySearchResult.this, R.string.search_begin,
							Toast.LENGTH_SHORT).show();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					semSearchedFiles.release();
				}
				break;
			case SEARCH_FILE_PROCESSING:
				try {
					// Moves every hit buffered so far into the shown list. One message can drain
					// several hits, and a later message may find the buffer empty and only refresh
					// the adapter.
					semSearchedFiles.acquire();
					fileList.addAll(tempFileList);
					tempFileList.clear();
					adapterSearchFile.notifyDataSetChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					semSearchedFiles.release();
				}
				break;
			// Turns input back on and reports msg.arg1, the search task's count: the sum of the
			// result array lengths, not fileList's size.
			case SEARCH_FILE_END:
				sb.setEnabled(true);
				tv_search.setEnabled(true);
				String text = getString(R.string.search_end, msg.arg1);
				Toast.makeText(ActivitySearchResult.this, text,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Given to every searchFilesAt call; onFindAbsFile buffers each reported hit under the lock
	 * and posts SEARCH_FILE_PROCESSING so the handler merges it.
	 */
	private class MySearchCallback implements SearchCallback {
		
		@Override
		public void onSearchBegin() {
		}

		@Override
		public void onFindAbsFile(AbsFile file) {
			try {
				semSearchedFiles.acquire();
				tempFileList.add(file);
				mHandler.sendEmptyMessage(SEARCH_FILE_PROCESSING);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				semSearchedFiles.release();
			}
		}

		@Override
		public void onSearchEnd() {
			Log.i(TAG, "SEARCH END");
		}
	}
}
