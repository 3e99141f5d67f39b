/*
 * Applies the ringtone through the shared RingtoneApplier, using the request's context, URI, path
 * and title. The base task calls it only after a URI is known.
 */
package com.soldaren.core.ringtone;

class PathApplyTask extends RingtoneSetTask {

    @Override
    protected boolean applyRingtone(@android.support.annotation.NonNull RingtoneRequest request, @android.support.annotation.NonNull RingtoneResult result) {
        // Result code 7 is recorded only when applying by path succeeds.
        boolean status = RingtoneApplier.getInstance().applyByPath(request.getContext(), request.getUri(), request.getPath(), request.getTitle());
        if (status) {
            result.setResultCode(7);
        }
        return status;
    }
}
