// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs, 1.x, obfuscated build),
// which no served repository has: its BaseDialogBuilder, under the obfuscated name its callers use.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds and shows a dialog fragment of class {@code cls}: the subclass puts its texts in the
 * argument bundle (b()), this adds the request code (under {@link #a}) and shows the fragment.
 */
public abstract class a_2 {
    /** The argument key of the request code. */
    public static final String a = "request_code";
    /** The default tag of the shown fragment. */
    public static final String DEFAULT_TAG = "simple_dialog";

    /** The context the texts are read from. */
    protected final Context e;
    private final FragmentManager mFragmentManager;
    private final Class<? extends DialogFragment> mClass;
    private int mRequestCode = 0;

    @SuppressWarnings("unchecked")
    public a_2(Context context, FragmentManager fragmentManager, Class<?> cls) {
        e = context;
        mFragmentManager = fragmentManager;
        mClass = (Class<? extends DialogFragment>) cls;
    }

    /** The builder itself, for chained calls. */
    protected abstract a_2 c();

    /** The fragment's arguments. */
    protected abstract Bundle b();

    /** The code the listeners hear with each click. */
    public a_2 setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return c();
    }

    /** Makes the fragment with its arguments and shows it (allowing a state loss); returns it. */
    public DialogFragment build() {
        Bundle args = b();
        args.putInt(a, mRequestCode);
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
