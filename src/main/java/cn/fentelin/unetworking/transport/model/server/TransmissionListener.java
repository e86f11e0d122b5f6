package cn.fentelin.unetworking.transport.model.server;

/**
 * Progress of one file transfer.
 */
public interface TransmissionListener {

    /**
     * @param totalTransmitted bytes the destination already holds when the transfer starts
     */
    void onBegin(long totalTransmitted);

    /**
     * @param totalTransmitted bytes the destination holds now
     * @param oneStep          bytes written by this step
     */
    void onTransmit(long totalTransmitted, long oneStep);

    /**
     * Asked before each write; true stops the transfer as paused.
     */
    boolean onShouldPause();

    void onFinish(long totalTransmitted);
}
