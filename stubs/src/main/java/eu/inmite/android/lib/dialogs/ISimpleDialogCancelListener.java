// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs), which no served
// repository has.
package eu.inmite.android.lib.dialogs;

/** Another name of b (the dialog's cancel listener); the work is b's. */
public interface ISimpleDialogCancelListener extends b {
}
