// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs, 1.x, obfuscated build),
// which no served repository has: its button listener, under the obfuscated name its callers use.
package eu.inmite.android.lib.dialogs;

/** The listener of a dialog's buttons; each call carries the dialog's request code. */
public interface c {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
