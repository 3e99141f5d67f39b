// Stand-in for the short-video recorder module (com.soldaren.ringtone.duosvideo, not served): its listener of a recording.
package com.soldaren.ringtone.duosvideo;

/**
 * Told what became of a short video started with PublishReporter.startRecord.
 */
public interface PublishListener {

    /** Recording with the ring {@code ringId} could not start, for {@code reason}. */
    void onRecordFailed(String ringId, String reason);
}
