/*
 * Draggable floating button panel: a labeled main button with two action buttons to its right,
 * placed in a window that the touch handler moves through the window manager. Dragging the main
 * button hit-tests the children of the shared PickerLayout under the button's center, shows the
 * top candidate, and a delayed handler message steps through stacked candidates once per second
 * while the selection holds. Releasing after a drag sends the selected node to the controller's
 * observer hub, or to login when no server URL is set. A release without a drag acts as a click
 * that toggles the action buttons.
 */
package com.bytedance.applog.picker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.R;
import com.bytedance.applog.ui.DisplayUtils;

import java.util.Collections;

@SuppressLint("ViewConstructor")
final class FloatingPickerView extends PickerOverlayView implements View.OnClickListener, View.OnTouchListener {
    private final TextView mainButton;
    private final ImageView loginButton;
    private final ImageView heatButton;
    private final WindowManager windowManager;
    private final PickerLayout container;
    /**
     * Buffer for the main button's screen coordinates, refilled on every window move.
     */
    private final int[] location;

    /**
     * Touch-down point, used only to decide when a drag starts.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Position at the last applied window move, so each later move is measured from there.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Square of the platform touch slop, so distances are compared without square roots; a slop of
     * 8 px gives 64, and a move of 6 px by 6 px (72) exceeds it.
     */
    private final int touchSlopSquared;
    private boolean dragging;

    /**
     * Node of the candidate currently shown under the button; also the identity key carried by the
     * handler's delayed messages.
     */
    private PickerNode selectedTag;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Acts only if the selection is unchanged since this message was posted; messages
            // posted for an earlier selection hold a different object and fall through here.
            if (msg.obj == selectedTag) {
                // Step to the next stacked candidate under the button
                PickerLayout layout = container;
                // At the last candidate nothing changes, so the tag read below equals the
                // selection and no further message is posted.
                if (layout.candidateIndex + 1 < layout.candidates.size()) {
                    layout.candidates.get(layout.candidateIndex).setVisibility(View.INVISIBLE);
                    layout.candidates.get(++layout.candidateIndex).setVisibility(View.VISIBLE);
                }
                PickerNode tag = (PickerNode) layout.candidates.get(layout.candidateIndex).getTag();
                // A new tag becomes the selection and re-arms the timer for the next one-second
                // step.
                if (tag != selectedTag) {
                    FloatingPickerView.this.selectedTag = tag;
                    scheduleSelectionUpdate();
                }
            }
            return true;
        }
    });

    /**
     * Posts a message tagged with the current selection after 1000 ms, which the handler uses to
     * advance to the next stacked candidate.
     */
    private void scheduleSelectionUpdate() {
        Message msg = Message.obtain();
        msg.obj = selectedTag;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * The container holds the views that are hit-tested; its candidate list and index are
     * rewritten both by drag steps and by the handler.
     */
    public FloatingPickerView(Application application, PickerController controller, PickerLayout container) {
        super(application, controller);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int touchSlop = viewConfiguration.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.container = container;
        location = new int[2];

        mainButton = new TextView(getContext());
        mainButton.setBackgroundResource(R.drawable.picker_bg_blue);
        mainButton.setTextColor(Color.parseColor("#FFFFFF"));
        mainButton.setText("BAV");
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Buttons are squares of 52 dp with 12 dp gaps; if these convert to 104 px and 24 px, the
        // login and heat buttons get left margins of 128 and 256.
        int size = DisplayUtils.dp(getContext(), 52);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mainButton, layoutParams);
        mainButton.setOnClickListener(this);
        mainButton.setOnTouchListener(this);

        loginButton = new ImageView(getContext());
        loginButton.setBackgroundResource(R.drawable.picker_bg_white);
        int paddingButton = DisplayUtils.dp(getContext(), 12);
        loginButton.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
        loginButton.setImageResource(R.drawable.picker_login);
        layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.leftMargin = size + paddingButton;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(loginButton, layoutParams);
        loginButton.setOnClickListener(this);
        heatButton = new ImageView(getContext());
        heatButton.setBackgroundResource(R.drawable.picker_bg_white);
        heatButton.setImageResource(R.drawable.picker_heat);
        layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (size + paddingButton) * 2;
        addView(heatButton, layoutParams);
        heatButton.setOnClickListener(this);
    }

    /**
     * Hides both action buttons; the main button stays.
     */
    @Override
    public void hideActions() {
        loginButton.setVisibility(View.GONE);
        heatButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == mainButton) {
            // Each button flips from its own state, so they stay in step only while their
            // visibilities match.
            loginButton.setVisibility(loginButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            heatButton.setVisibility(heatButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (view == loginButton) {
            controller.login();
        } else {
            controller.clearState();
            controller.show(controller.currentPage, -1, true, true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always returns true, so touches never reach the main button's own click handling; a tap
        // is forwarded through performClick on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    float dX = event.getRawX() - downRawX;
                    float dY = event.getRawY() - downRawY;
                    // Dragging starts once the squared distance from the down point exceeds the
                    // slop; this first move only hides the login button and does not move the
                    // window.
                    if (dX * dX + dY * dY > touchSlopSquared) {
                        dragging = true;
                        controller.setDragging(true);
                        loginButton.setVisibility(View.GONE);
                    }
                    break;
                }
                // Moves under the slop leave the last position unchanged, so small movements add
                // up until one step exceeds it.
                float dX = event.getRawX() - lastRawX;
                float dY = event.getRawY() - lastRawY;
                if (dX * dX + dY * dY > touchSlopSquared) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
                    layoutParams.x += (int) dX;
                    // y is subtracted, so the window's y coordinate grows as the finger moves up.
                    layoutParams.y -= (int) dY;
                    windowManager.updateViewLayout(this, layoutParams);

                    mainButton.getLocationOnScreen(location);
                    // Collect the views under the button's center, showing only the first one
                    PickerLayout layout = container;
                    int centerX = location[0] + mainButton.getWidth() / 2;
                    int centerY = location[1] + mainButton.getHeight() / 2;
                    int childCount = layout.getChildCount();
                    // Candidates are rebuilt from scratch on each window move, and the index
                    // restarts at the first one.
                    layout.candidates.clear();
                    layout.candidateIndex = 0;
                    for (int index = 0; index < childCount; index++) {
                        View child = layout.getChildAt(index);
                        child.getGlobalVisibleRect(layout.hitRect);
                        if (layout.hitRect.contains(centerX, centerY)) {
                            layout.candidates.add(child);
                        }
                        // Every child is hidden, hit or not; only the top candidate is made
                        // visible again below.
                        child.setVisibility(View.INVISIBLE);
                    }
                    if (layout.candidates.size() > 0) {
                        // Candidates are ordered by PickerLayout's comparator; the first is shown
                        // and becomes the selection.
                        Collections.sort(layout.candidates, new PickerLayout.CandidateComparator(layout));
                        layout.candidates.get(0).setVisibility(View.VISIBLE);
                    }
                    if (layout.candidates.size() > 0) {
                        selectedTag = (PickerNode) layout.candidates.get(0).getTag();
                    } else {
                        selectedTag = null;
                    }
                    // The timer is armed only when something lies under the button.
                    if (selectedTag != null) {
                        scheduleSelectionUpdate();
                    }

                    // Updated only after an applied move, keeping the slop check relative to the
                    // window's last shift.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (selectedTag != null) {
                        // With a server URL set, the observer hub is opened targeting the node
                        // with its on toggle checked; otherwise login is requested and the
                        // selection is dropped.
                        if (!TextUtils.isEmpty(PickerController.serverUrl)) {
                            controller.clearState();
                            controller.observerHub.targetNode = selectedTag;
                            controller.observerHub.offToggle.setChecked(false);
                            controller.observerHub.onToggle.setChecked(true);
                            controller.show(controller.observerHub, -1, false, true);
                        } else {
                            controller.login();
                        }
                    }
                } else {
                    mainButton.performClick();
                }
                // Cleared on every release, taps included.
                controller.setDragging(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture only clears the drag flag; no selection is dispatched.
                controller.setDragging(false);
                break;
            }
        }
        return true;
    }
}
