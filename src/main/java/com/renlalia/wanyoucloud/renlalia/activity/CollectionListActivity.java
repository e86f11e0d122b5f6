/*
 * Shows the collection list screen by inflating its layout on top of the BaseActivity setup, with
 * no further logic.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;

import com.renlalia.wanyoucloud.R;

public class CollectionListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
    }
}
