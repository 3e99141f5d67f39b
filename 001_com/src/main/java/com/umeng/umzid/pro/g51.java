package com.umeng.umzid.pro;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** Another name of IPagerIndicator (the tab strip's indicator); the work is IPagerIndicator's. */
public interface g51 extends IPagerIndicator {
}
