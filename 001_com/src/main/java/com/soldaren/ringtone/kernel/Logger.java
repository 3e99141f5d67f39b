package com.soldaren.ringtone.kernel;

import com.soldaren.base.log.AppLogger;

/** The name most files log under; the work is AppLogger's. */
public class Logger extends AppLogger {
}
