package cn.fentelin.unetworking.transport.model.bean;

/**
 * Reply of file/checkPatch: exist 1 when the final file is already there, patchSize the bytes
 * already received in its ".patchfile".
 */
public class PatchFileBean {

    private int exist;
    private long patchSize;

    public int getExist() {
        return exist;
    }

    public long getPatchSize() {
        return patchSize;
    }
}
