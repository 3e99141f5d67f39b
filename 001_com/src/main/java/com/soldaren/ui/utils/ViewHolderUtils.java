package com.soldaren.ui.utils;

/** Another name of ViewFinder; the work is ViewFinder's. */
public class ViewHolderUtils extends ViewFinder {
}
