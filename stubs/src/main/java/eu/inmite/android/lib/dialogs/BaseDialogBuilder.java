// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs, 1.x),
// which no served repository has: its BaseDialogBuilder.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds and shows a dialog fragment of class {@code cls}: the subclass puts its texts in the
 * argument bundle (prepareArguments()), this adds the request code (under
 * {@link #ARG_REQUEST_CODE}) and shows the fragment.
 */
public abstract class BaseDialogBuilder {
    /** The argument key of the request code. */
    public static final String ARG_REQUEST_CODE = "request_code";
    /** The default tag of the shown fragment. */
    public static final String DEFAULT_TAG = "simple_dialog";

    /** The context the texts are read from. */
    protected final Context mContext;
    private final FragmentManager mFragmentManager;
    private final Class<? extends DialogFragment> mClass;
    private int mRequestCode = 0;

    @SuppressWarnings("unchecked")
    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<?> cls) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = (Class<? extends DialogFragment>) cls;
    }

    /** The builder itself, for chained calls. */
    protected abstract BaseDialogBuilder self();

    /** The fragment's arguments. */
    protected abstract Bundle prepareArguments();

    /** The code the listeners hear with each click. */
    public BaseDialogBuilder setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    /** Makes the fragment with its arguments and shows it (allowing a state loss); returns it. */
    public DialogFragment build() {
        Bundle args = prepareArguments();
        args.putInt(ARG_REQUEST_CODE, mRequestCode);
        DialogFragment fragment;
        try {
            fragment = mClass.newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("cannot make " + mClass.getName(), ex);
        }
        fragment.setArguments(args);
        mFragmentManager.beginTransaction().add(fragment, DEFAULT_TAG).commitAllowingStateLoss();
        return fragment;
    }
}
