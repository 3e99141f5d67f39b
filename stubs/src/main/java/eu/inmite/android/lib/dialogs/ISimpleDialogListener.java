// Stand-in for the StyledDialogs library (eu.inmite.android.lib.dialogs), which no served
// repository has.
package eu.inmite.android.lib.dialogs;

/** Another name of c (the dialog's button listener); the work is c's. */
public interface ISimpleDialogListener extends c {
}
