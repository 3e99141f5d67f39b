package com.umeng.umzid.pro;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;

/** A user's list of made items under its short name, handing out its items as rings. */
public interface rn0 extends DDList {

    @Override
    RingData get(int pos);
}
