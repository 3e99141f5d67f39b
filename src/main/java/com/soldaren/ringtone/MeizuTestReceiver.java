/*
 * Subclasses the push library's receiver without adding or overriding anything, so all behaviour
 * comes from the parent.
 */
package com.soldaren.ringtone;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {

}
