// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs, 1.x, obfuscated build),
// which no served repository has: its cancel listener, under the obfuscated name its callers use.
package eu.inmite.android.lib.dialogs;

/** Told when a dialog is cancelled (back key or a touch outside); carries the request code. */
public interface b {
    void onCancelled(int requestCode);
}
