/*
 * Builds a search screen from a layout with a text field and a right-side text view. Each edit
 * that leaves the field non-empty sends the field's full text to doSearch. As a FragmentFiles
 * subclass it also overrides the folder-opening and click hooks.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;

public class FragmentSearchResult extends FragmentFiles {
    EditText search_edit;
    TextView search_right;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_search_lenovo, container, false);
        search_right = view.findViewById(R.id.tv_right);
        search_edit = view.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so typing several characters calls doSearch once per
                // character. Clearing the field calls nothing.
                if(s.toString().length()>0){
                    doSearch(s.toString());
                }
            }
        });
        search_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    private void doSearch(String text){

    }

    @Override
    public void befClick() {

    }

    @Override
    public void openFolder(AbsFile itemFile) {

    }

    public void deleteFiles() {

    }

    public void moveFiles(SmartPath path) {

    }

    public void copyFiles(SmartPath path) {

    }

    public void renameFile(String text) {

    }

    public void notifyDataSetChanged() {

    }
}
