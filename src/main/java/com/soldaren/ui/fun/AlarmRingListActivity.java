/*
 * Shows ring list 110 in a DDListFragment inside a swipe-back screen that opens and closes with no
 * transition animation. onCreate styles the status bar and sets the layout. setupContent then
 * binds the back button, builds the fragment with its arguments and play list, and swaps it into
 * the container.
 */
package com.soldaren.ui.fun;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.data.list.DataList;

public class AlarmRingListActivity extends SwipeBackActivity {

   private String title;
   private DDListFragment listFragment;

   private void createListFragment() {
      this.listFragment = new DDListFragment();
      Bundle bundle = new Bundle();
      // The feed ad flag is only put when ads are enabled; otherwise the key is absent from the
      // bundle.
      if (AdConfig.isFeedAdEnabled()) {
         bundle.putBoolean("support_feed_ad", true);
      }

      DataList list = new DataList(ListType.LIST_TYPE.list_ring_normal, "110", "fun_ring", false, "");
      bundle.putBoolean("support_lazy_load", true);
      bundle.putBoolean("support_play_controller", true);
      bundle.putString("adapter_type", "ring_list_adapter");
      this.listFragment.setArguments(bundle);
      // The arguments, the play list and the visibility hint are all set before setupContent's
      // transaction adds the fragment.
      this.listFragment.setPlayList(list);
      this.listFragment.setUserVisibleHint(true);
   }

   private void bindBackButton() {
      this.findViewById(R.id.backButton).setOnClickListener(v -> onBackClicked(v));
   }

   private void onBackClicked(View v) {
      this.finish();
   }

   private void setupContent() {
      this.bindBackButton();
      this.createListFragment();
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragmentContain, this.listFragment);
      transaction.commitAllowingStateLoss();
   }

   @Override
   public void finish() {
      super.finish();
      // Passing 0 and 0 turns off the exit animation, matching the call in onCreate.
      this.overridePendingTransition(0, 0);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.overridePendingTransition(0, 0);
      StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);
      // The system UI flag is only set from API 23 on, and only outside dark mode.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
         this.getWindow().getDecorView().setSystemUiVisibility(8192);
      }

      this.setContentView(R.layout.activity_alarm_ring_list);
      this.setupContent();
   }
}
