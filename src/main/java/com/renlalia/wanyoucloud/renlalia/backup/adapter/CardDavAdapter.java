/*
 * Lists backup target accounts of two kinds in one ListView: CardDav accounts first, then other
 * contact accounts, each with a mark for the saved choice. The choice is a server string plus, for
 * the second kind, a path. It is loaded from SharedPreferences in the constructor and written back
 * by onItemSelect. A CardDav account matches by alias; an other account matches by server string
 * and name path together. Callers read the choice through getSelectedServer or
 * getSelectedOtherServer.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.carddav.model.CardDavAccountInfo;
import cn.fentelin.unetworking.transport.carddav.model.ContactAccountInfo;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.List;

public class CardDavAdapter extends BaseAdapter {

    private Context mContext;
    private static final String TAG = "CardDavAdapter";

    private List<CardDavAccountInfo> mList;
    private List<ContactAccountInfo> otherAccountInfos;

    private String selectedServer;
    private String selectedPath;
    private SharedPreferences sharedPreferences;
    /**
     * Preference keys holding the chosen server and the chosen path.
     */
    private String TAG_SELECT_CRADDAV_SERVER = "CARDDAV_SERVER";
    private String TAG_SELECT_CRADDAV_PATH = "CARDDAV_PATH";

    public CardDavAdapter(List<CardDavAccountInfo> list, List<ContactAccountInfo> others, Context context) {
        this.mList = list;
        otherAccountInfos = others;
        mContext = context;
        sharedPreferences = Configurations.getSP(mContext);
        selectedServer = sharedPreferences.getString(TAG_SELECT_CRADDAV_SERVER, "");
        selectedPath = sharedPreferences.getString(TAG_SELECT_CRADDAV_PATH, "");
    }

    /**
     * Example: 2 CardDav and 3 other accounts give 5 rows; a null list counts as empty.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mList != null) {
            count += mList.size();
        }
        if (otherAccountInfos != null) {
            count += otherAccountInfos.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Positions below the CardDav count index mList; the rest index otherAccountInfos after
        // subtracting that count. With 2 CardDav accounts, position 3 is other account 1.
        int CardDavCount =  mList == null ? 0 : mList.size();
        if (position < CardDavCount) {
            return mList.get(position);
        }
        return otherAccountInfos.get(position - CardDavCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_carddav_item, null);
        TextView tv = view.findViewById(R.id.carddav_item_info);
        ImageView img = view.findViewById(R.id.carddav_item_select);
        int CardDavCount =  mList == null ? 0 : mList.size();
        if (position < CardDavCount) {
            CardDavAccountInfo accountInfo = mList.get(position);
            if (selectedServer != null && accountInfo.getAlias().equals(selectedServer)) {
                img.setImageResource(R.drawable.backup_selected_icon);
            } else {
                img.setImageResource(R.drawable.backup_unselected_icon);
            }
            tv.setText(getHost(accountInfo.getHost()) + ":" + accountInfo.getAccount() + '\n' + accountInfo.getAlias());
        } else {
            ContactAccountInfo accountInfo = otherAccountInfos.get(position - CardDavCount);
            if (selectedServer.equals(accountInfo.getServerString()) && selectedPath.equals(accountInfo.getNamePath())) {
                img.setImageResource(R.drawable.backup_selected_icon);
            } else {
                img.setImageResource(R.drawable.backup_unselected_icon);
            }
            tv.setText(accountInfo.getDisplayMsg() + '\n' + accountInfo.getNamePath() + "/" + accountInfo.getModelName());
        }
        return view;
    }

    private String getHost(String message) {
        String host = message;
        Log.e(TAG, "getHost:message " + message);
        try {
            int index = message.lastIndexOf("/");
            int index2 = message.lastIndexOf(":");
            Log.e(TAG, "getHost:index2 " + index2);
            host = message.substring(index + 1, index2);
        } catch (Exception e) {
            return host;
        }
        return host;
    }

    /**
     * Returns the saved alias only while a CardDav account with that alias is still listed,
     * otherwise null.
     */
    public String getSelectedServer() {
        if (mList == null) {
            return null;
        }
        if (TextUtils.isEmpty(selectedServer)) {
            return null;
        }
        for (int i = 0; i < mList.size(); ++i) {
            if (selectedServer.equals(mList.get(i).getAlias())) {
                return mList.get(i).getAlias();
            }
        }
        return null;
    }

    /**
     * Finds the other account whose server string and name path both equal the saved ones, or null
     * when nothing is saved or nothing matches.
     */
    public ContactAccountInfo getSelectedOtherServer() {
        if (TextUtils.isEmpty(selectedServer)) {
            return null;
        }
        if (otherAccountInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < otherAccountInfos.size(); ++i) {
            if (selectedServer.equals(otherAccountInfos.get(i).getServerString()) && selectedPath.equals(otherAccountInfos.get(i).getNamePath())) {
                return otherAccountInfos.get(i);
            }
        }
        return null;
    }

    /**
     * Picking the already selected row does nothing. A CardDav account saves only its alias as the
     * server and leaves the saved path as it was; an other account saves server and path together.
     * commit writes synchronously before the list refreshes.
     */
    public void onItemSelect(int position) {
        int CardDavCount =  mList == null ? 0 : mList.size();
        if (position < CardDavCount) {
            CardDavAccountInfo accountInfo = mList.get(position);
            if (accountInfo.getAlias().equals(selectedServer)) {
                return;
            }
            selectedServer = accountInfo.getAlias();
            sharedPreferences.edit().putString(TAG_SELECT_CRADDAV_SERVER, accountInfo.getAlias()).commit();
        } else {
            ContactAccountInfo accountInfo = otherAccountInfos.get(position - CardDavCount);
            if (selectedServer.equals(accountInfo.getServerString()) && selectedPath.equals(accountInfo.getNamePath())) {
                return;
            }
            selectedServer = accountInfo.getServerString();
            selectedPath = accountInfo.getNamePath();
            sharedPreferences.edit().putString(TAG_SELECT_CRADDAV_SERVER, accountInfo.getServerString()).putString(TAG_SELECT_CRADDAV_PATH, accountInfo.getNamePath()).commit();
        }
        notifyDataSetChanged();
    }
}
