/*
 * Timer tick that raises the shared upload progress by one, stops at 95 by cancelling the
 * uploader's timer, and reports the value; only the success callback sets percent to 100.
 */
package app.ring.user;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final UploadTask uploadTask;

    ProgressTimerTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        RingUploader uploader = uploadTask.ringUploader;
        uploader.progress++;

        if (uploader.progress > 95) {
            uploader.progress = 95;
            uploader.timer.cancel();
        }

        uploader.onUploadProgress(uploadTask.makeRingData, uploader.progress);
    }
}
