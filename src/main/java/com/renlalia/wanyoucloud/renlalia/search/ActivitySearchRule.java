/*
 * Search-options screen. onCreate sets four switches from the options saved in Configurations.
 * Every way out (the done text, the action-bar image and the back key) goes through
 * finishWithRules, which packs the switch states into the result Intent. This code writes nothing
 * back to Configurations; it only hands the choices to the activity that started the screen.
 */
package com.renlalia.wanyoucloud.renlalia.search;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

/**
 * Search options: case sensitive, whole word, files only, search from the root. Shows the saved
 * options; leaving the screen (back or done) returns the choices as boolean extras
 * "CASE_SENSITIVE", "WHOLE_WORD_MATCHING", "SHOW_FILES_ONLY" and "IS_SEARCH_ROOT".
 */
public class ActivitySearchRule extends BaseActivity {
    private Switch caseSensitive;
    private Switch wholeWord;
    private Switch filesOnly;
    private Switch searchRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_search_rule);
        initActionBar();
        caseSensitive = findViewById(R.id.h8_rule_case_sensitive);
        wholeWord = findViewById(R.id.h8_rule_whole_word);
        filesOnly = findViewById(R.id.h8_rule_files_only);
        searchRoot = findViewById(R.id.h8_rule_search_root);
        // The switches start from the saved options, so a screen left untouched returns those same
        // values.
        caseSensitive.setChecked(Configurations.isCaseSensitive());
        wholeWord.setChecked(Configurations.isWholeWordMatching());
        filesOnly.setChecked(Configurations.isSearchFilesOnly());
        searchRoot.setChecked(Configurations.isSearchFromRoot());
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Without an action bar there is no done button, and the back key is the only way out.
        if (actionBar == null) return;
        // Inflating against a throwaway LinearLayout without attaching to it keeps the layout
        // params declared in the layout file.
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.h8_search_rule_title);
        TextView done = view.findViewById(R.id.tv_right);
        done.setText(R.string.finish);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRules();
            }
        });
        ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRules();
            }
        });
    }

    private void finishWithRules() {
        Intent data = new Intent();
        data.putExtra("CASE_SENSITIVE", caseSensitive.isChecked());
        data.putExtra("WHOLE_WORD_MATCHING", wholeWord.isChecked());
        data.putExtra("SHOW_FILES_ONLY", filesOnly.isChecked());
        data.putExtra("IS_SEARCH_ROOT", searchRoot.isChecked());
        // The result is RESULT_OK on every path, back included, so the caller receives the choices
        // however the screen is left.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithRules();
    }
}
