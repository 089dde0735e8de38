package com.galsaza.action.deezer;

import com.galsaza.action.rhapsody.RhapsodyDataBaseAction;

/**
 * Reads and writes cached search content in tb_deezer, keyed by search URL and username, as
 * RhapsodyDataBaseAction does in tb_rhapsody.
 */
public class DeezerDataBaseAction extends RhapsodyDataBaseAction {
    private static DeezerDataBaseAction sInstance = null;

    /**
     * Only the table name differs from RhapsodyDataBaseAction; all reads and writes come from the
     * parent.
     */
    private DeezerDataBaseAction() {
        super("tb_deezer");
    }

    /**
     * Lazy singleton with no synchronization.
     */
    public static DeezerDataBaseAction getInstance() {
        if (null == sInstance) {
            sInstance = new DeezerDataBaseAction();
        }
        return sInstance;
    }
}
