/*
 * Plain holder for one local album, with getters and setters and no checks. imageNum is stored on
 * its own, so nothing here keeps it equal to the size of imageList. Each field stays null or zero
 * until set.
 */
package com.renlalia.wanyoucloud.renlalia.bean;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import java.util.List;

/**
 * A local album (one folder of pictures or videos): its name, cover path, file count and files.
 */
public class AlbumBean {
    private String albumName;
    private String imageUrl;
    private int imageNum;
    private List<AbsFile> imageList;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public List<AbsFile> getImageList() {
        return imageList;
    }

    public void setImageList(List<AbsFile> imageList) {
        this.imageList = imageList;
    }
}
