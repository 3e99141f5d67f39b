// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs), which no served
// repository has.
package eu.inmite.android.lib.dialogs;

/** Told when a dialog is cancelled (back key or a touch outside); carries the request code. */
public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
