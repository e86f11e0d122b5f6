package cn.fentelin.unetworking.transport.model.file;

/**
 * Chooses the files kept by a listing, search or traversal.
 */
public interface AbsFileFilter {
    boolean accept(AbsFile file);
}
