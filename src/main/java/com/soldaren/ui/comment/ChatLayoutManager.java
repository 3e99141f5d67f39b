/*
 * Extends the standard linear layout manager so that one registered callback runs after every
 * completed RecyclerView layout pass, letting a caller act once child views are positioned; the
 * constructors only forward to the superclass.
 */
package com.soldaren.ui.comment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ChatLayoutManager extends LinearLayoutManager {
   private static final String TAG = "ChatLayoutManager";
   /**
    * Single optional callback: setting a new one replaces the old one, and null turns notification
    * off.
    */
   private ChatLayoutManager.LayoutCompletedListener listener;

   public ChatLayoutManager(Context context) {
      super(context);
   }

   public ChatLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
   }

   public ChatLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

   public void setLayoutListener(ChatLayoutManager.LayoutCompletedListener l) {
      this.listener = l;
   }

   @Override
   public void onLayoutCompleted(RecyclerView.State state) {
      super.onLayoutCompleted(state);
      if(this.listener != null) {
         this.listener.onCompleted();
      }

   }

   public interface LayoutCompletedListener {
      void onCompleted();
   }
}
