package com.soldaren.util.cmcc;

/** Another name of CmccCailingManager; the work is CmccCailingManager's. */
public class CmccManager extends CmccCailingManager {

    private CmccManager() {
    }
}
