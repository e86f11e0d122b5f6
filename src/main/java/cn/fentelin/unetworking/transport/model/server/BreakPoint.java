package cn.fentelin.unetworking.transport.model.server;

/**
 * Lets a long listing or search stop early. Once checkShouldBreak has said true, the answer stays
 * true.
 */
public abstract class BreakPoint {

    private volatile boolean shouldBreak = false;

    public abstract boolean checkShouldBreak();

    public boolean isShouldBreak() {
        if (!shouldBreak) {
            shouldBreak = checkShouldBreak();
        }
        return shouldBreak;
    }
}
