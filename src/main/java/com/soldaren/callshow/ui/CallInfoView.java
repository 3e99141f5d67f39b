package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.pro.CallerInfo;

/**
 * Who is calling, over the call show's video: the contact's name (once looked up) and the number.
 */
class CallInfoView extends LinearLayout implements NumberQueryTask.QueryCallback {
    private final TextView nameView;

    CallInfoView(Context context, String phone) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setFitsSystemWindows(true);
        nameView = addText(context, 28);
        TextView numberView = addText(context, 18);
        numberView.setText(phone);
        new NumberQueryTask(this, context).execute(phone);
    }

    private TextView addText(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        addView(view);
        return view;
    }

    @Override
    public void onQueryResult(CallerInfo contactInfo) {
        if (!TextUtils.isEmpty(contactInfo.getName())) {
            nameView.setText(contactInfo.getName());
        }
    }
}
