/*
 * Lets the user choose whether the server is identified by IP or by alias. The two selection rows
 * behave as a radio pair. Their starting state comes from the stored setting, and picking one
 * clears the other and saves 0 for IP or 1 for alias.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemSelection;

/**
 * 地址设置
 */

public class FragmentSettingsIdentifier extends Fragment implements ViewSettingItemSelection.OnSelectedListener {

    private View view;
    private ViewSettingItemSelection item_ip;
    private ViewSettingItemSelection item_alias;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_identifier, container, false);
        item_ip = (ViewSettingItemSelection) view.findViewById(R.id.setting_item_ip);
        item_alias = (ViewSettingItemSelection) view.findViewById(R.id.setting_item_alias);

        // 0: identify the server by IP, 1: by alias
        if (Configurations.getServerIdentifier() == 0) {
            item_ip.setItemSelected(true);
            item_alias.setItemSelected(false);
        } else {
            item_ip.setItemSelected(false);
            item_alias.setItemSelected(true);
        }
        item_ip.setOnSelectedListener(this);
        item_alias.setOnSelectedListener(this);
        return view;
    }

    @Override
    public void onSelected(View view) {
        // The tapped row is not re-marked here; the handler only clears the other row and persists
        // the matching value, passing the activity as the context.
        switch (view.getId()) {
            case R.id.setting_item_ip:
                item_alias.setItemSelected(false);
                Configurations.setServerIdentifier(0,getActivity());
                break;
            case R.id.setting_item_alias:
                item_ip.setItemSelected(false);
                Configurations.setServerIdentifier(1,getActivity());
                break;
            default:
                break;
        }
    }

}
