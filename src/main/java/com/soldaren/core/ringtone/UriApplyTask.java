/*
 * Applies the stored ringtone through RingtoneApplier by its content Uri, setting result code 4
 * when that succeeds.
 */
package com.soldaren.core.ringtone;

class UriApplyTask extends RingtoneSetTask {

    @Override
    protected boolean applyRingtone(@android.support.annotation.NonNull RingtoneRequest request, @android.support.annotation.NonNull RingtoneResult result) {
        boolean status = RingtoneApplier.getInstance().applyByUri(request.getContext(), request.getUri());
        if (status) {
            result.setResultCode(4);
        }
        return status;
    }
}
