package app.facecheck

import java.util.TimerTask

/**
 * Runs once a second: starts the processor's count of frames processed in the current second again.
 */
class FrameCounterTask(private val processor: VisionProcessorBase) : TimerTask() {
    override fun run() {
        processor.frameCount = 0
    }
}
