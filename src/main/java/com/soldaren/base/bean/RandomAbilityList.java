/*
 * Lists of RingData that can make a shuffled copy of themselves: each subclass supplies a new
 * instance through copyDDList, and getRandomRingList marks that copy as random, appends this
 * list's items and shuffles only the copy, leaving this list's order untouched.
 */
package com.soldaren.base.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

/**
* @Description: 需要随机排序的列表
*/
public abstract class RandomAbilityList implements DDList {

    protected boolean mRandomModeList = false;
    protected ArrayList<RingData> mData;

    /**
     * @Description: 获取该列表的随机模式副本
     * @return: 该列表的随机模式副本
     */
    public RandomAbilityList getRandomRingList() {
        RandomAbilityList result = copyDDList();
        result.mRandomModeList = true;
        if (mData != null && !mData.isEmpty()) {
            // When the copy's mData is null nothing is added, so the result is marked random but
            // holds no items; items the copy already holds are shuffled together with the appended
            // ones.
            if (result.mData != null) {
                result.mData.addAll(mData);
                Collections.shuffle(result.mData);
            }
        }
        return result;
    }

    @NonNull
    protected abstract RandomAbilityList copyDDList();

    public boolean isRandomModeList() {
        return mRandomModeList;
    }
}
