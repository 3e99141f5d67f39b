// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs), which no served
// repository has.
package eu.inmite.android.lib.dialogs;

/** The listener of a dialog's buttons; each call carries the dialog's request code. */
public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
