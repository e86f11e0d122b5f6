/*
 * Hosts three file-browsing pages, one per storage space, in a pager linked to tabs, and passes
 * file operations on to whichever page is selected. Each page is a FragmentServer built from the
 * parallel mSpaceId and mDirectoryId arrays, so positions 0, 1 and 2 serve spaces 1, 3 and 2. The
 * tab listener records the chosen position in currentposition and copies that page's space into
 * the shared CommonData.currentSpace. It also clears the shared selection and mode held in
 * MySubjects. Most forwarding methods fetch the page by index from the child fragment list, so
 * they depend on onCreateView having built the pager first.
 */
package com.renlalia.wanyoucloud.renlalia.mainPage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.google.android.material.tabs.TabLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentFiles;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentServer;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowOrderFile;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFileFragment extends FragmentFiles implements View.OnClickListener {

    public static final String TAG = "MainFileFragment";
    private MyViewPager mViewPager;
    private TabLayout mTabLayout;
    private String[] mTitles;
    private LinearLayout mLlSearch;
    private ImageView iv_order;
    private LinearLayout mLlTabView;

    private Context mcontext;
    /**
     * Space id for each pager position, read by getItem. The order 1, 3, 2 puts space 3 on the
     * second tab and space 2 on the third, and the switch in openFatherFolder maps back the other
     * way.
     */
    private   int[] mSpaceId = {1, 3, 2};//只用于存放三个partitionId
    /**
     * Starting directory id for each position. All are 0, and each is passed to
     * FragmentServer.getInstance together with the matching space id.
     */
    private   int[] mDirectoryId = {0, 0, 0};// 只用于存放三个directoryId
    View v;
    FragmentStatePagerAdapter fragmentStatePagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because init hands it on to initViewPager.
        v = inflater.inflate(R.layout.fragment_main, container, false);

        mcontext = getContext();
        mViewPager = v.findViewById(R.id.vp);
        mTabLayout = v.findViewById(R.id.tabLayout);
        mLlSearch = v.findViewById(R.id.ll_search);
        mLlTabView = v.findViewById(R.id.teb_view);
        iv_order = v.findViewById(R.id.iv_order);

        // Both views share this fragment as listener, and onClick tells them apart by view id.
        mLlSearch.setOnClickListener(this);
        iv_order.setOnClickListener(this);

        init();
        return v;
    }

    private void init() {
        // Resets the shared space to 1 and the top node to 0 to match position 0, the page shown
        // first, before any tab event has fired.
        CommonData.currentSpace = 1;
        CommonData.currentTopnodeid = 0;
        // Title order matches the mSpaceId positions. Its length (3) sets the page count, the tab
        // count and the offscreen limit.
        mTitles = new String[]{getString(R.string.person_space), getString(R.string.share_space),  getString(R.string.bulletin_board)};

        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Runs before the isAdded check, so the selected-files view is hidden even when
                // this fragment is detached.
                if (getActivity()!=null){
                    //隐藏已选择文件View
                    ((ActivityMain) getActivity()).hideCheckFileView();
                }
                if (!(isAdded())){
                    return;
                }
                // The only place currentposition changes. Every forwarding method indexes the
                // child list with it, and it stays at 0 until a tab is selected.
                currentposition = tab.getPosition();
                //更新space
                FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(tab.getPosition());
                // The page is fetched by tab position from the child fragment list, which relies
                // on that list holding the pages in position order. The page's space then becomes
                // the shared current space.
                CommonData.currentSpace = fragment.getSpace();
                // Switching tabs drops the previous page's selection. Selected files are cleared,
                // the select-all flag is turned off and observers are notified. The mode is then
                // set back to 0 and notified as well.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        //移除相应监听器
        initViewPager(v);
    }
    TabLayout.OnTabSelectedListener onTabSelectedListener;

    private void initViewPager(View view) {
        // Removing the listener before adding it at the end stops repeated calls from registering
        // it twice. On the first call the listener is simply not attached yet.
        mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mTitles.length;
            }
            @Override
            public Fragment getItem(int position) {
                // A new page for each position, built from that position's space and directory id.
                // For example, position 1 gives space 3, directory 0.
                return FragmentServer.getInstance(mSpaceId[position], mDirectoryId[position]);
            }
        }
                ;
        mViewPager.setAdapter(fragmentStatePagerAdapter);
        fragmentStatePagerAdapter.notifyDataSetChanged();
        // The offscreen limit equals the page count, so all three pages stay created and the child
        // list can be indexed 0–2 by position.
        mViewPager.setOffscreenPageLimit(mTitles.length);
        mViewPager.setCanscroll(false);
        // setupWithViewPager below rebuilds the tab list from the adapter, which replaces these
        // tabs.
        for (int i = 0; i < mTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab(),i );
        }


        //将TabLayout和ViewPager关联起来。
        mTabLayout.setupWithViewPager(mViewPager);
        // The adapter supplies no page titles, so after setupWithViewPager the tabs are labelled
        // here from mTitles by index.
        if (mTabLayout != null) {
            if (mTabLayout.getTabCount()>0){
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    mTabLayout.getTabAt(i).setText(mTitles[i]);
                }
            }
        }
        //TabLayout添加文字
        //给TabLayout添加点击事件。
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }
    /**
     * Position of the selected page. It is used as an index into the child fragment list by nearly
     * every forwarding method.
     */
    private int currentposition;
    /**
     * Maps a space id to its pager position, updates the shared space, selects that page and asks
     * it to open the given folder. The log lines print each argument first.
     */
    public void openFatherFolder(int space, String nodePath, String realPath, int fileType, String topNodeId) {
        Log.e(TAG,"space:"+space);
        Log.e(TAG,"nodePath:"+nodePath);
        Log.e(TAG,"parentPath:"+realPath);
        Log.e(TAG,"treeNum:"+fileType);
        Log.e(TAG,"location:"+topNodeId);
        //先找到当前gragment下标index
        int index=0;
        // Reverses mSpaceId: space 3 gives index 1, space 2 gives index 2, and 1 or any other
        // value gives index 0. For example, space 7 opens the first page.
        switch (space) {
            case 3:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 1:
            default:
                index = 0;
                break;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(index);
        CommonData.currentSpace = fragment.getSpace();
        // When the index differs from the page shown, the pager selects the linked tab, and
        // onTabSelected then updates currentposition and clears the selection.
        mViewPager.setCurrentItem(index);
        fragment.openFatherFolder(space, nodePath, realPath, fileType, topNodeId);
    }

    /**
     * Uses the same space-to-position mapping and forwarding as openFatherFolder, including the
     * call to the page's openFatherFolder, but without the logging.
     */
    public void openCurrentFolder(int space, String nodePath, String realPath, int fileType, String topNodeId) {
        int index=0;
        switch (space) {
            case 3:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 1:
            default:
                index = 0;
                break;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(index);
        CommonData.currentSpace = fragment.getSpace();
        mViewPager.setCurrentItem(index);
        fragment.openFatherFolder(space, nodePath, realPath, fileType, topNodeId);

    }
    @Override
    public void refreshData() {
        // Returns silently before the view exists, while detached, or while the child list is
        // empty. Otherwise the refresh goes to the selected page.
        if (mViewPager==null)return;
        if (!(isAdded()))return;

        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.refreshData();
    }
    public void refreshData(AbsFile absFile) {
        // Same guards as refreshData(), with the changed file passed on.
        if (mViewPager==null)return;
        if (!(isAdded()))return;

        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.refreshData(absFile);
    }

    public void loadNewData() {
        // Same guards, then the selected page reloads with false as its argument.
        if (mViewPager==null)return;
        if (!(isAdded()))return;

        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.loadNewData(false);
    }

    @Override
    public List<AbsFile> getCurrentFiles() {

        // A detached fragment yields an empty list, not null.
        if (!(isAdded()))return new ArrayList<>();

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.getCurrentFiles();
    }

    public boolean onBackKeyPressed() {

        // Has no guards. It returns whatever the selected page reports for the back key.
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.onBackKeyPressed();
    }

    public void createNewFolder() {

        // Folder and document creation and upload guard only on isAdded before forwarding to the
        // selected page.
        if (!(isAdded()))return;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.createNewFolder();
    }
    public  void createNewPPT(){
        if (!(isAdded()))return ;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.createNewPPT();
    }
    public  void createNewWord(){
        if (!(isAdded()))return ;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.createNewWord();
    }
    public  void createNewExcel(){
        if (!(isAdded()))return ;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.createNewExcel();
    }
    public void upload(int loadType) {

        if (!(isAdded()))return;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.upload(loadType);
    }



    public int getNodeType() {

        // Returns 0 when detached, otherwise the selected page's node type.
        if (!(isAdded()))return 0;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.getNodeType();
    }

    public boolean isInTop() {

        // Each failed guard answers false, so an unreachable page counts as not at the top.
        if (!(isAdded()))return false;
        if (getChildFragmentManager()==null)return false;
        if (getChildFragmentManager().getFragments().size()==0)return false;
        if (mViewPager==null)return false;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.isInTop();
    }

    @Override
    public String getRealPath() {

        // Returns an empty string whenever the selected page can't be reached.
        if (!(isAdded()))return "";
        if (getChildFragmentManager()==null)return "";
        if (getChildFragmentManager().getFragments().size()==0)return "";
        if (mViewPager==null)return "";

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.getRealPath();
    }

    public String getNodelPath() {

        // Same guards and empty-string fallback as getRealPath, reading the page's node path.
        if (!(isAdded()))return "";
        if (getChildFragmentManager()==null)return "";
        if (getChildFragmentManager().getFragments().size()==0)return "";
        if (mViewPager==null)return "";

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.getNodePath();
    }

    public void setNodeType(int type) {

        // Each guard drops the call silently.
        if (!(isAdded()))return;
        if (getChildFragmentManager()==null)return;
        if (getChildFragmentManager().getFragments().size()==0)return;
        if (mViewPager==null)return;

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.setNodeType(type);
    }

    @Override
    public int getSpace() {

        // Returns 0 whenever the page can't be reached. 0 is not among the space ids in mSpaceId.
        if (!(isAdded()))return 0;
        if (getChildFragmentManager()==null){
            return 0;
        }
        if (getChildFragmentManager().getFragments().size()==0){
            return 0;
        }
        //todo 查看mViewpager为空情形
        if (mViewPager==null){
            return 0;
        }

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        return fragment.getSpace();
    }
    public void setServer(AbsRemoteServer server) {
        mServer = server;
    }


    public void leftBack() {

        // Forwards to the selected page without the isAdded check used elsewhere.
        if (getChildFragmentManager()==null){
            return;
        }

        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.leftBack();
    }
    /**
     * Does nothing until onCreateView has found the tab bar view.
     */
    public void setLlTabVisible(int visibility) {
        if (mLlTabView != null) {
            mLlTabView.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order:
                //隐藏选择列表
                if (getActivity() != null) {
                    //隐藏已选择文件View
                    ((ActivityMain) getActivity()).hideCheckFileView();
                }

                if (!(isAdded()))return ;
                if (getChildFragmentManager()==null) return;
                if (getChildFragmentManager().getFragments().size()==0) return ;
                //todo 查看mViewpager为空情形
                if (mViewPager==null)return ;

                // setSortBy below writes to this captured page, while setShow looks up the
                // selected page again when it runs.
                FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);

                //排序规则
                String sort = fragment.getSort();
                // The page's current sort field, direction and show mode are handed to the popup.
                String sortType = fragment.getSortDirection();
                //列表显示
                showmode = fragment.getShowMode();

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_order, null);

                PopWindowOrderFile popWindowOrderFile = new PopWindowOrderFile(getActivity(), iv_order, view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true, sort, sortType,showmode,new PopWindowOrderFile.PopOderCallback() {
                    @Override
                    public void setSortBy(String sort, String sort_type) {
                        if (fragment!=null){
                            fragment.setSortBy(sort, sort_type);
                        }
                    }


                    @Override
                    public void setShow(int showmode) {
                        if (!(isAdded()))return;
                        if (getChildFragmentManager()==null)return;
                        if (getChildFragmentManager().getFragments().size()==0)return;
                        //todo 查看mViewpager为空情形
                        if (mViewPager==null)return;
                        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
                        fragment.setShow(showmode);
                    }
                });

                //根据当前路径 动态设置排序选中开关 同时不可点击
                if (currentposition ==0 || !fragment.isInTop()){
                    // Sort options stay active on position 0 or when the page is below its top
                    // level. On the top level of the other two pages they are dimmed to half alpha
                    // and made unclickable.
                    view.findViewById(R.id.tv_order_name).setAlpha(1f);
                    view.findViewById(R.id.tv_order_size).setAlpha(1f);
                    view.findViewById(R.id.tv_order_time).setAlpha(1f);
                    view.findViewById(R.id.tv_order_name).setClickable(true);
                    view.findViewById(R.id.tv_order_size).setClickable(true);
                    view.findViewById(R.id.tv_order_time).setClickable(true);
                } else{
                    view.findViewById(R.id.tv_order_name).setAlpha(0.5f);
                    view.findViewById(R.id.tv_order_size).setAlpha(0.5f);
                    view.findViewById(R.id.tv_order_time).setAlpha(0.5f);
                    view.findViewById(R.id.tv_order_name).setClickable(false);
                    view.findViewById(R.id.tv_order_size).setClickable(false);
                    view.findViewById(R.id.tv_order_time).setClickable(false);
                }


                popWindowOrderFile.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                popWindowOrderFile.show();
                break;
            // Search opens screen 5 of the activity only on space 1 or below the top level. On the
            // top level of another space it shows a hint toast and stops.
            case R.id.ll_search:
                //业务：个人空间根目录、其它项目时，可直接进去
                if (getSpace()==1 || !isInTop()){
                    if (getActivity()!=null){
                        //隐藏已选择文件View
                        ((ActivityMain) getActivity()).hideCheckFileView();
                        ((ActivityMain) getActivity()).switchFragment(5);
                    }
                }else{
                    ToastTool.tipsShow(getString(R.string.create_folder_hint_title_4),BaseApplication.getThis());
                    return;
                }

                break;
        }
    }


    @Override
    public void openFolder(AbsFile item) {

    }

    @Override
    public void befClick() {

    }
    public void deleteRefresh(List<AbsFile> data) {
        // A null or empty deletion list is ignored before any other guard.
        if (data == null ||  data.size()==0) {
            return;
        }

        if (mViewPager==null)return;
        if (!(isAdded()))return;
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.deleteRefresh(data);
    }
    public void collectRefresh(List<AbsFile> data, boolean b) {
        // Same guards as refreshData, passing the list and flag through unchanged.
        if (mViewPager==null)return;
        if (!(isAdded()))return;
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.collectRefresh(data,b);
    }

    public  void renameRefresh(AbsFile oldData,String newFileName){
        // Same guards, passing the old file and the new name to the selected page.
        if (mViewPager==null)return;
        if (!(isAdded()))return;
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size()==0){
            return;
        }
        FragmentServer fragment = (FragmentServer) getChildFragmentManager().getFragments().get(currentposition);
        fragment.renameRefresh(oldData,newFileName);
    }
}
