/*
 * Shows an AutoCompleteTextView's drop-down and may then turn off force dark for the container of
 * the drop-down's list. It does this only on Android 10 and later, and only when the app's dark
 * mode does not follow the system. The popup is reached by reading the view's private mPopup field
 * through reflection.
 */
package com.soldaren.ui.utils;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.soldaren.util.DeviceUtils;

import java.lang.reflect.Field;

/**
 * 显示 AutoCompleteTextView 的下拉列表，深色模式不跟随系统时禁用列表的 force dark
 */
public class AutoCompleteHelper {

    /**
     * Returns null when the field is missing, is inaccessible, or does not hold a ListPopupWindow;
     * the caller then leaves the drop-down unchanged.
     */
    private static ListPopupWindow getPopupWindow(AutoCompleteTextView view) {
        try {
            Field mPopup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object result = mPopup.get(view);
            if (result instanceof ListPopupWindow) {
                return (ListPopupWindow) result;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showDropDownWithoutForceDark(AutoCompleteTextView view) {
        // Shown first because the popup's list view exists only while the popup is showing.
        view.showDropDown();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if (DeviceUtils.isDarkModeFollowSystem()) {
            return;
        }

        ListPopupWindow listPopupWindow = getPopupWindow(view);
        if (listPopupWindow != null) {
            ListView listView = listPopupWindow.getListView();
            if (listView != null && listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).setForceDarkAllowed(false);
            }
        }
    }

}
