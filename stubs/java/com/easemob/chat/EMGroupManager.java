// Stand-in for the Easemob chat SDK's EMGroupManager: the stand-in has no groups to load.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * Empty here; the Easemob SDK loads stored groups into memory.
     */
    public void loadAllGroups() {
    }
}
