/*
 * Orders AbsFile entries with directories ahead of files. Within each group, a MySubjects sort
 * value of 0 gives case-insensitive name order and any other value puts the larger getFileTime
 * first; any exception makes the pair compare equal.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.util.Comparator;

public class FileSorter implements Comparator<AbsFile> {

    @Override
    public int compare(AbsFile o1, AbsFile o2) {
        try {
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            }
            if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            }
            if (MySubjects.getInstance().getSortSubject().getSort() ==0){

                return o1.getFileName().toLowerCase().compareTo(o2.getFileName().toLowerCase());
            }else{
                // For example, times 200 and 100 give -1 for the 200 entry, so it sorts first.
                if(o1.getFileTime()!=o2.getFileTime()){
                    return o1.getFileTime()>o2.getFileTime()?-1:1;
                }else{
                    return 0;
                }
            }


        } catch (Exception e) {
            return 0;
        }

    }
}
