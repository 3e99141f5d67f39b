package com.umeng.umzid.pro;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** Another name of IPagerTitleView (a tab title); the work is IPagerTitleView's. */
public interface h51 extends IPagerTitleView {
}
