package com.soldaren.ui.cailing;

/** Another name of CailingLoginDialog.OnPhoneInputListener; the work is its. */
public interface CailingPhoneCallback extends CailingLoginDialog.OnPhoneInputListener {
}
