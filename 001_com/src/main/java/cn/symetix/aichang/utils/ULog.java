package cn.symetix.aichang.utils;

import com.soldaren.base.log.AppLogger;

/** Another name of the app's logger; the work is AppLogger's. */
public class ULog extends AppLogger {
}
