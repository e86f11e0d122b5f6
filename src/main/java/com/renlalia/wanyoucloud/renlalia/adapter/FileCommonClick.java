/*
 * Callback contract for file list items, reporting click, long-click and select events with the
 * view, position, file and a root id.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.view.View;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

public interface FileCommonClick {
    void onItemClick(final View v, final int position, final AbsFile absFile, int rootId);
    void onItemLongClick(final View v, final int position, final AbsFile absFile, int rootId);
    void onSelectClick(final View v, final int position, final AbsFile absFile, int rootId);
}
