/*
 * Shows two message lists in a pager tied to a tab bar and runs a selection mode over whichever
 * page is current. onCreate builds the fragment list and titles before the views that need them,
 * then wires the toolbar and tabs. The edit button swaps the normal toolbar for a selection
 * toolbar and asks the current fragment to show its select bar. Select-all, cancel, tab changes
 * and the back key then drive that fragment through selectAllMsg and showSelectBar. The fragments
 * are fetched from the fragment manager's list by position, so page 0 must stay at index 0 and
 * page 1 at index 1.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentMessage_type;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentMessage_type2;
import com.renlalia.wanyoucloud.renlalia.mainPage.MyPagerAdapter;
import com.renlalia.wanyoucloud.renlalia.view.MyViewPager;

import java.util.ArrayList;

public class MessageActivity extends BaseFragmentActivity {

    public static final String TAG = "MessageActivity";

    TabLayout mTabLayout;
    MyViewPager mViewPager;
    private String[] mTitles;
    /**
     * Index 0 holds a FragmentMessage_type2 built with 0 and index 1 a FragmentMessage_type built
     * with 3, in the same order as mTitles.
     */
    private ArrayList<Fragment> mFragments;

    TextView mTvAll;
    TextView mTvCancle;
    private RelativeLayout mRlToolbar1;
    private RelativeLayout mRlToolbar2;
    private TextView mTvSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // initFragments must run first, because initView reads mFragments and mTitles to size and
        // fill the pager.
        initFragments();
        initView();
        initActionbar();
        setupWithViewPager(mViewPager);
    }

    private void initView() {
        mRlToolbar1 = (RelativeLayout) findViewById(R.id.rl_toolbar1);

        mRlToolbar2 = (RelativeLayout) findViewById(R.id.rl_toolbar2);


        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        mViewPager = (MyViewPager) findViewById(R.id.message);
        mViewPager.setCanscroll(false);
        // With two fragments this keeps both pages alive, so the get(0) and get(1) lookups in the
        // fragment manager find both fragments.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mFragments, mTitles));


    }

    private void initActionbar() {
        ImageView ivAction = (ImageView) findViewById(R.id.iv_action);
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        TextView rightText = (TextView) findViewById(R.id.tv_right);
        mTvAll = (TextView) findViewById(R.id.tv_all);
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvSelect = (TextView) findViewById(R.id.tv_select);
        title.setText(getString(R.string.message_center));
        rightText.setText(getString(R.string.edit));
        rightText.setTextColor(getResources().getColor(R.color.text_color_dbba92));
        rightText.setVisibility(View.VISIBLE);

        // Entering selection mode starts the count at zero; for example, chosen_num is formatted
        // with "0".
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlToolbar1.setVisibility(View.GONE);
                mRlToolbar2.setVisibility(View.VISIBLE);

                showSelectBar(true);
                mTvSelect.setText(String.format(getString(R.string.chosen_num), String.valueOf(0)));
            }
        });

        mTvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only select-all state. If it reads select-all, it flips to
                // deselect-all and every message on the current page is selected; otherwise it
                // flips back and everything is deselected.
                if (getString(R.string.select_files_select_all).equals(mTvAll.getText().toString())) {
                    mTvAll.setText(getString(R.string.select_files_deselect_all));
                    // Page 0 maps to the FragmentMessage_type2 at manager index 0; any other page
                    // maps to the FragmentMessage_type at index 1.
                    if (mViewPager.getCurrentItem() == 0) {
                        FragmentMessage_type2 messageType2;
                        messageType2 = (FragmentMessage_type2) getSupportFragmentManager().getFragments().get(0);
                        messageType2.selectAllMsg(true);
                    } else {

                        FragmentMessage_type messageType;
                        messageType = (FragmentMessage_type) getSupportFragmentManager().getFragments().get(1);
                        messageType.selectAllMsg(true);

                    }
                } else {
                    mTvAll.setText(getString(R.string.select_files_select_all));
                    if (mViewPager.getCurrentItem() == 0) {
                        FragmentMessage_type2 messageType2;
                        messageType2 = (FragmentMessage_type2) getSupportFragmentManager().getFragments().get(0);
                        messageType2.selectAllMsg(false);
                    } else {
                        FragmentMessage_type messageType;
                        messageType = (FragmentMessage_type) getSupportFragmentManager().getFragments().get(1);
                        messageType.selectAllMsg(false);

                    }
                }
            }
        });

        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleSelect();
            }
        });
    }

    /**
     * Does nothing while the fragment manager holds no fragments, and ignores any page number
     * other than 0 or 1.
     */
    private void showSelectBar(boolean check) {
        int i = mViewPager.getCurrentItem();
        FragmentMessage_type messageType;
        FragmentMessage_type2 messageType2;
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() != 0) {
            if (i == 0) {
                messageType2 = (FragmentMessage_type2) getSupportFragmentManager().getFragments().get(0);
                messageType2.showSelectBar(check);
            } else if (i == 1) {
                messageType = (FragmentMessage_type) getSupportFragmentManager().getFragments().get(1);
                messageType.showSelectBar(check);
            }
        }
    }

    private void initFragments() {
        mTitles = new String[]{getString(R.string.file_msg), getString(R.string.system_msg)};

        mFragments = new ArrayList<>();
        mFragments.add(FragmentMessage_type2.getInstance(0));
        mFragments.add(FragmentMessage_type.getInstance(3));

    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The selection listener is added before the tabs are linked to the pager.
        setupTabLayout();
        mTabLayout.setupWithViewPager(viewPager);

    }

    private void setupTabLayout() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change leaves selection mode, so a selection is never carried from one
                // page to the other.
                cancleSelect();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * The guard checks the local list, but both fragments are then read from the fragment manager
     * by position.
     */
    public void refreshData() {
        if (mFragments.size() > 1) {
            FragmentMessage_type2 messageType2;
            messageType2 = (FragmentMessage_type2) getSupportFragmentManager().getFragments().get(0);
            messageType2.refreshData();
            FragmentMessage_type messageType;
            messageType = (FragmentMessage_type) getSupportFragmentManager().getFragments().get(1);
            messageType.refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the selection toolbar from outside. For example, isAll false and selectNum 3 shows
     * the select-all label and formats chosen_num with "3".
     */
    public void setSelectAll(boolean isAll, int selectNum) {
        if (isAll) {
            mTvAll.setText(getString(R.string.select_files_deselect_all));
        } else {
            mTvAll.setText(getString(R.string.select_files_select_all));
        }
        mTvSelect.setText(String.format(getString(R.string.chosen_num), String.valueOf(selectNum)));
    }

    /**
     * The normal toolbar always comes back. The select bar is hidden and the current page is
     * cleared only once the manager holds at least two fragments.
     */
    public void cancleSelect () {
            mRlToolbar1.setVisibility(View.VISIBLE);
            mRlToolbar2.setVisibility(View.GONE);

        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() >= 2) {

            showSelectBar(false);
            FragmentMessage_type2 messageType2;
            FragmentMessage_type messageType;
            int i = mViewPager.getCurrentItem();
            if (i == 0) {
                messageType2 = (FragmentMessage_type2) getSupportFragmentManager().getFragments().get(0);
                messageType2.selectAllMsg(false);
            } else {
                messageType = (FragmentMessage_type) getSupportFragmentManager().getFragments().get(1);
                messageType.selectAllMsg(false);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the normal toolbar is hidden, selection mode is active, so back leaves that
            // mode and consumes the key instead of closing the screen.
            if (mRlToolbar1.getVisibility() == View.GONE){
                cancleSelect();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
