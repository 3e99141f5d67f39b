/*
 * A LinearLayout that works as a radio group over RadioButtons at any depth of nested view groups,
 * not only direct children. An internal hierarchy listener attaches one shared check listener to
 * every button in each subtree added to the group and detaches it from removed subtrees. When a
 * button is checked, the listener unchecks the previously checked one, records the new id and
 * notifies OnRadioCheckedListener. While the group itself toggles buttons, internalChange makes
 * that listener return early so the group's own calls do not re-enter it. A caller's hierarchy
 * listener is still called, through a delegate.
 */
package com.soldaren.util.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class XRadioGroup extends LinearLayout {
    /**
     * One instance is shared by every button in the group.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnRadioCheckedListener checkedListener;
    private HierarchyListener hierarchyListener;
    /**
     * -1 (View.NO_ID) means no button is checked; the code compares against the literal -1.
     */
    private int checkedId = View.NO_ID;
    private boolean internalChange = false;

    private void init() {
        checkedChangeListener = new ButtonCheckListener();
        hierarchyListener = new HierarchyListener();
        // Calls super because this class's setter only stores a delegate and never replaces the
        // internal listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void removeCheckListeners(View child) {
        if (child instanceof RadioButton) {
            ((RadioButton) child).setOnCheckedChangeListener(null);
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                removeCheckListeners(group.getChildAt(i));
            }
        }
    }

    /**
     * findViewById searches the whole subtree, so nested buttons are found; an unknown id or a
     * view that is not a RadioButton does nothing.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * Notifies on every call, even when the id is unchanged, as after inflation.
     */
    private void setCheckedId(int newId) {
        checkedId = newId;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged2(this, checkedId);
        }
    }

    private void setListener(View child) {
        if (child instanceof RadioButton) {
            // A button without an id gets its hash code, so the group can track it by id.
            if (child.getId() == NO_ID) {
                child.setId(child.hashCode());
            }
            ((RadioButton) child).setOnCheckedChangeListener(
                    checkedChangeListener);
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                setListener(group.getChildAt(i));
            }
        }
    }

    /**
     * Runs from addView before the child is attached: a depth-first walk in which each checked
     * button found unchecks the current one and becomes checkedId.
     */
    private void setViewState(View child) {
        if (child instanceof RadioButton) {
            RadioButton b = (RadioButton) child;
            if (b.isChecked()) {
                // Set around the uncheck so ButtonCheckListener ignores the change it causes.
                internalChange = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                internalChange = false;

                if (b.getId() == NO_ID) {
                    b.setId(b.hashCode());
                }
                setCheckedId(b.getId());
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewState(group.getChildAt(i));
            }
        }
    }

    public XRadioGroup(Context context) {
        super(context);
        init();
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // State is read before super.addView, which fires onChildViewAdded and attaches the check
        // listeners.
        setViewState(child);
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof XRadioGroup.LayoutParams;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return XRadioGroup.class.getName();
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * Passing -1 always clears and notifies, even when nothing is checked; any other id runs only
     * if it differs from the current one, so checking the checked button again does not notify.
     */
    public void check(int id) {
        if (id == -1 || (id != checkedId)) {
            internalChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            if (id != -1) {
                setButtonChecked(id, true);
            }
            internalChange = false;
            setCheckedId(id);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    @Override
    public XRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new XRadioGroup.LayoutParams(getContext(), attrs);
    }

    /**
     * Buttons checked in XML set checkedId while being added; once inflation is done that button
     * is checked again and the listener is told the id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (checkedId != -1) {
            internalChange = true;
            setButtonChecked(checkedId, true);
            internalChange = false;
            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(
            ViewGroup.OnHierarchyChangeListener listener) {
        // The caller's listener is kept as a delegate and called after the internal handling, so
        // button wiring keeps working.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new XRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public interface OnRadioCheckedListener {
        void onCheckedChanged2(XRadioGroup group, int checkedId);
    }

    /**
     * Only this group's own child additions and removals reach it; nested subtrees are walked at
     * that moment.
     */
    private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        public void onChildViewAdded(View parent, View child) {
            setListener(child);
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            removeCheckListeners(child);
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes made by the group itself, so unchecking the old button does not set
            // checkedId to that button's id.
            if (internalChange) {
                return;
            }
            internalChange = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            internalChange = false;

            // The sender's id becomes checkedId whatever isChecked is.
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT here instead of
            // being read as a required attribute.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }
            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
