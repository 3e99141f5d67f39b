/*
 * Implemented by screens hosting the shared list video: ring acceptance and a foreground flag.
 */
package com.soldaren.util.widget.listvideo;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;

public interface PlayWindow {
      boolean acceptsRing(@NonNull RingData ringData);
      boolean isForeground();

  void setForeground(boolean isForeground);
}
