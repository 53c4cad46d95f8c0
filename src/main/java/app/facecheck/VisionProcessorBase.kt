/*
 * Converts each camera frame into two forms: an upright bitmap made through NV21 and JPEG, and a
 * detector input built from the same image. It then runs face detection asynchronously. Success
 * and failure listeners run on a single-thread executor, with success going to an IntegrityLambda
 * of kind 0 that carries the overlay, the processor and the bitmap, and the frame is closed when
 * the task completes. A timer started at construction runs a counting task every second, and the
 * stopped flag makes later frames close immediately.
 */
package app.facecheck

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.os.SystemClock
import android.util.Log
import com.valberio.facedetection.utils.GraphicOverlay
import camera.FrameCloseListener
import j9.ImageInput
import app.facematch.task.EmitterTask
import app.faceauth.preview.CallbackAdapter
import androidx.camera.core.ImageProxy
import app.face.FaceDetectorWrapper
import app.util.ImageReader
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Timer
import java.util.concurrent.Executors

abstract class VisionProcessorBase(context: Context) {
	var frameCount = 0

	@JvmField val timer: Timer = Timer()

	/**
	 * A single worker thread, so detection callbacks for successive frames run one at a time in
	 * submission order.
	 */
	@JvmField val executor = Executors.newSingleThreadExecutor()
	/**
	 * Checked on every frame; once true, frames are closed without being processed.
	 */
	@JvmField var stopped = false

	init {
		// Starts with no delay and repeats every 1000 ms; nothing in processFrame cancels it.
		timer.scheduleAtFixedRate(FrameCounterTask(this), 0, 1000)
	}


	fun processFrame(frame: ImageProxy, graphicOverlay: GraphicOverlay) {
		val frameStartMs = SystemClock.elapsedRealtime()
		// The frame must be closed even when skipped, because CameraX delivers no new analysis
		// frames until the current ImageProxy is closed.
		if (stopped) {
			frame.close()
			return
		}

		val width = frame.width
		val height = frame.height
		val rotation = frame.imageInfo.rotationDegrees
		val mediaImage: Image = frame.image!!
		val mediaImagePlanes: Array<Image.Plane> = mediaImage.planes
		// NV21 size is full-resolution luma plus quarter-resolution interleaved chroma; for
		// example, 640×480 gives 307,200 + 153,600 = 460,800 bytes.
		val bytes = ByteArray(width * height / 4 * 2 + width * height)
		val uPlaneBuffer: ByteBuffer = mediaImagePlanes[1].buffer // u
		val vPlaneBuffer: ByteBuffer = mediaImagePlanes[2].buffer // v
		// the chroma planes are already interleaved when v shifted by one byte equals u
		val position = vPlaneBuffer.position()
		val limit = uPlaneBuffer.limit()
		vPlaneBuffer.position(position + 1)
		uPlaneBuffer.limit(limit - 1)
		// True when the shifted V window matches U and is two bytes shorter than w×h/2, which
		// means the chroma buffers already form one interleaved VU block (153,598 bytes for
		// 640×480).
		val areSame = (vPlaneBuffer.remaining() == (width * height * 2 / 4 - 2)
				&& vPlaneBuffer.compareTo(uPlaneBuffer) == 0)
		vPlaneBuffer.position(position)
		uPlaneBuffer.limit(limit)
		// Fast path: Y is copied directly, then one V byte followed by the U buffer fills the
		// chroma area in NV21's V-first order.
		if (areSame) {
			mediaImagePlanes[0].buffer.get(bytes, 0, width * height)
			val bufferU: ByteBuffer = mediaImagePlanes[1].buffer
			val bufferV: ByteBuffer = mediaImagePlanes[2].buffer
			// save to NV21 (YUV420SP)
			bufferV.get(bytes, width * height, 1)
			bufferU.get(
				bytes,
				width * height + 1,
				width * height * 2 / 4 - 1
			)
		} else {
			// Otherwise each plane is copied separately, with the last argument 1 for luma and 2
			// for chroma. U starts one byte after V, matching NV21's interleaved V-first layout.
			ImageReader.copyPlane(mediaImagePlanes[0], width, height, bytes, 0, 1) // Y
			ImageReader.copyPlane(
				mediaImagePlanes[1], width, height, bytes, width * height + 1,
				2
			) // U
			ImageReader.copyPlane(
				mediaImagePlanes[2], width, height, bytes, width * height,
				2
			) // V

		}

		val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes)
		byteBuffer.rewind()
		val nv21 = ByteArray(byteBuffer.limit())
		byteBuffer[nv21, 0, nv21.size]

		//Convert Byte Array to bitmap
		var bitmap: Bitmap? = null
		try {
			val nv21Image = YuvImage(nv21, ImageFormat.NV21, width, height, null)
			val output = ByteArrayOutputStream()
			// The NV21 data reaches Bitmap form by compressing the full frame to JPEG at quality
			// 100 and decoding it back.
			nv21Image.compressToJpeg(Rect(0, 0, width, height), 100, output)
			val imageBytes: ByteArray = output.toByteArray()
			val decodedBitmap: Bitmap = BitmapFactory.decodeByteArray(
				imageBytes, 0,
				imageBytes.size
			)
			output.close()

			val matrix = Matrix()
			matrix.postRotate(rotation.toFloat())
			matrix.postScale(1F, 1F)
			bitmap = Bitmap.createBitmap(
				decodedBitmap, 0, 0, decodedBitmap.width,
				decodedBitmap.height, matrix, true
			)

			// createBitmap can return the source itself when the matrix changes nothing, so the
			// source is recycled only when a new bitmap was made.
			if (bitmap != decodedBitmap) decodedBitmap.recycle()
		} catch (e: Exception) {
			Log.e("VisionProcessorBase", "Exception: " + e.localizedMessage)
			// A failed conversion does not stop detection; a null bitmap is passed on instead.
			bitmap = null
		}

		val image: Image = frame.image!!
		val rotationDegrees: Int = frame.imageInfo.rotationDegrees
		val frameReferenceClock = SystemClock.elapsedRealtime()

		val degrees: Int
		val inputInfo: ImageInput
		var byteArray: ByteArray? = null

		// Only right-angle rotations pass; any other value throws IllegalArgumentException out of
		// processFrame before detection starts.
		val isCorrectRotation = rotationDegrees == 0 || rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270
		require(isCorrectRotation) { "Invalid rotation. Only 0, 90, 180, 270 are supported currently." }
		degrees = rotationDegrees
		val isCorrectFormat = image.format == ImageFormat.JPEG || image.format == ImageFormat.YUV_420_888
		require(isCorrectFormat) { "Only JPEG and YUV_420_888 are supported now" }
		val byteSize: Int
		val planes: Array<Image.Plane> = image.planes
		if (image.format == ImageFormat.JPEG) {
			byteSize = image.planes[0].buffer.limit()
			require(image.format == ImageFormat.JPEG) { "Only JPEG is supported now" }
			val jpegPlanes: Array<Image.Plane>? = image.planes
			if (jpegPlanes != null && jpegPlanes.size == 1) {
				val buffer
						= jpegPlanes[0].buffer
				buffer.rewind()
				byteArray = ByteArray(buffer.remaining())
				buffer[byteArray]
				val jpegBitmap = BitmapFactory.decodeByteArray(
					byteArray, 0,
					byteArray.size
				)
				val width1 = jpegBitmap.width
				val height1 = jpegBitmap.height
				val uprightBitmap: Bitmap
				if (rotationDegrees == 0) {
					uprightBitmap = Bitmap.createBitmap(jpegBitmap, 0, 0, width1, height1)
				} else {
					val matrix = Matrix()
					matrix.postRotate(rotationDegrees.toFloat())
					uprightBitmap = Bitmap.createBitmap(jpegBitmap, 0, 0, width1, height1, matrix, true)
				}

				inputInfo = ImageInput(uprightBitmap)
			} else {
				throw IllegalArgumentException("Unexpected image format, JPEG should have " + "exactly 1 image plane")
			}
		} else {
			// The copies above moved the plane buffers' positions, so they are rewound before the
			// detector reads them.
			for (plane in planes) {
				plane.buffer?.rewind()
			}

			val width1 = image.width
			val height1 = image.height
			inputInfo = ImageInput(image, width1, height1, degrees)
			// The logged size for YUV is estimated as 1.5 times the luma plane's limit.
			byteSize = image.planes[0].buffer.limit() * 3 / 2
		}
		ImageInput.logImageInfo(
			image.format, 5, image.height, image.width, byteSize,
			degrees, frameReferenceClock
		)

		val task = (this as FaceDetectorWrapper).detector.process(inputInfo)
		// Success results go to the kind 0 branch of IntegrityLambda, which receives the overlay,
		// this processor and the converted bitmap.
		val successListener = CallbackAdapter(IntegrityLambda(graphicOverlay, this, bitmap, 0), 4)
		task.addOnSuccessListener(executor, successListener)
		task.addOnFailureListener(executor, EmitterTask(10, graphicOverlay, this))
		// Added without an executor, this listener closes the frame after either success or
		// failure.
		task.addOnCompleteListener(FrameCloseListener(frame, 26))
	}
}
