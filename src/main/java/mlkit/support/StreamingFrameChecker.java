/*
 * Warns when frames of format -1 arrive often. It keeps the elapsed-realtime stamps of the last
 * five such frames and rate-limits the warning through lastWarningTime. State carries over between
 * checkFrame calls, so each frame must be passed once, in arrival order.
 */
package mlkit.support;

import android.os.SystemClock;
import android.util.Log;

import checks.Checks;

import image.FrameImage;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import logging.TagLogger;

/**
 * A checker to logging on Streaming frame
 */

public final class StreamingFrameChecker {
    /**
     * Holds at most five timestamps, oldest first.
     */
    public final LinkedList frameTimestamps;
    public long lastWarningTime;
    public static final TagLogger LOGGER = new TagLogger("StreamingFormatChecker");

    public final void checkFrame(FrameImage frame) {
        // Frames of any other format return at once and leave the state untouched.
        if(frame.format != -1) return;

        long currentTimeMillis = SystemClock.elapsedRealtime();

        this.frameTimestamps.add(currentTimeMillis);
        if(this.frameTimestamps.size() > 5) this.frameTimestamps.removeFirst();
        // Example: -1 frames at 0, 1000, 2000, 3000 and 4000 ms span 4000 ms, which is under 5000,
        // so a warning is due. A sixth frame at 4500 drops the 0 entry.
        if(this.frameTimestamps.size() == 5) {
            Long firstTimestampMillis = (Long)this.frameTimestamps.peekFirst();
            Checks.checkNotNull(firstTimestampMillis);
            if(currentTimeMillis - firstTimestampMillis < 5000L) {
                // Warnings stay at least 5000 ms apart; -1 means no warning has been issued yet.
                if(this.lastWarningTime == -1L || currentTimeMillis - this.lastWarningTime >= TimeUnit.SECONDS.toMillis(5L)) {
                    this.lastWarningTime = currentTimeMillis;
                    if(Log.isLoggable((String) LOGGER.tag, 5)) {
                        String prefix = (String) LOGGER.prefix;
                        Log.w("StreamingFormatChecker",
                                prefix != null
                                ? prefix.concat("ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and directly pass down the byte array to ML Kit.")
                                : "ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and directly pass down the byte array to ML Kit.");
                    }
                }
            }
        }

    }
    
    public StreamingFrameChecker() {
        this.frameTimestamps = new LinkedList();
        this.lastWarningTime = -1L;
    }
}
