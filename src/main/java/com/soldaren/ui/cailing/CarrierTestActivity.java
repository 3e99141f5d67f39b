package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The base of the carrier test screens that the search box opens for the hidden commands
 * (*#06#testctcc and the like): a phone number box, one button per carrier request, and a log of
 * the answers, newest last.
 */
public abstract class CarrierTestActivity extends BaseActivity {
    private EditText phoneInput;
    private LinearLayout actions;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(getTitle());
        title.setTextSize(18);
        root.addView(title);

        phoneInput = new EditText(this);
        phoneInput.setHint("手机号码");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setText(CarrierUtils.getLocalPhone());
        root.addView(phoneInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.VERTICAL);
        root.addView(actions);

        ScrollView scroll = new ScrollView(this);
        logView = new TextView(this);
        logView.setTextIsSelectable(true);
        scroll.addView(logView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        addActions();
    }

    /** Adds the screen's buttons with addAction. */
    protected abstract void addActions();

    protected void addAction(String label, final Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            log("> " + label);
            action.run();
        });
        actions.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The number in the box, trimmed. */
    protected String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    /** Appends a line to the log, with the time. */
    protected void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        logView.append(time + " " + line + "\n");
    }

    /** A carrier cailing callback that logs the answer under name. */
    protected ApiCallback logResult(final String name) {
        return new ApiCallback() {
            @Override
            public void onResult(CailingApiResult.Result result) {
                log(name + ": " + result);
            }
        };
    }

    /** A carrier account callback that logs the answer under name. */
    protected RequestCallback logResponse(final String name) {
        return new RequestCallback() {
            @Override
            public void onSuccess(VipQueryResult.ResponseBase response) {
                log(name + " ok: " + response);
            }

            @Override
            public void onFailure(VipQueryResult.ResponseBase response) {
                log(name + " failed: " + response);
            }
        };
    }
}
