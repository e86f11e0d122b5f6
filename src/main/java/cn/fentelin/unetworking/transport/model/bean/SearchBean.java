package cn.fentelin.unetworking.transport.model.bean;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import java.util.List;

/**
 * One page of a server search: the files found, the total count, and the search task's pid and
 * status (2 = finished) for polling the next results.
 */
public class SearchBean {

    private List<AbsFile> list;
    private int count;
    private int pid;
    private int status;

    public SearchBean(List<AbsFile> list, int count, int pid, int status) {
        this.list = list;
        this.count = count;
        this.pid = pid;
        this.status = status;
    }

    public List<AbsFile> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getPid() {
        return pid;
    }

    public int getStatus() {
        return status;
    }
}
