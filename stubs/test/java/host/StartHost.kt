package host

import app.journey.ApiCaller
import org.junit.Test
import org.junit.runners.model.FrameworkMethod
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.AndroidKeyStoreProvider
import standin.StandInServer
import java.io.File

/**
 * The start command's host program: runs the app in Robolectric as another app would start it.
 *
 *     mvn -B -ntp -q test -Dtest=StartHost -Dstart="<ACTION> [request file|-] [frames folder] [--try]"
 *
 * ACTION is CAPTURE, LOCAL_FACE_MATCH, CHECK_DEVICE, CHECK_LIGHTING or DEVICE_INFO; the request
 * file is sent as the "request" extra (none when it is missing or "-"). The stand-in server plays
 * the backend (the launcher's base URL points at it). The camera shows the frames of the folder
 * (default: the shipped samples). Prints the launcher's result code and extras and how many
 * telemetry events the server saved; writes a PNG of each screen to target/start-screens. The
 * device has no Play services, so a plain run ends at the first app-store gate with the app's own
 * error; --try begins behind the gates: the device has Play services and their security provider
 * (DeviceShadows), and the host hands the token repository a JWS of its own, so the device checks
 * run through and the run goes on to the guide and the capture screen.
 */
@RunWith(StartHost.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class, DeviceShadows.DevicePath::class, DeviceShadows.DeviceSu::class])
class StartHost {
    /** Gives the device of a try the Play services it lacks. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun getExtraShadows(method: FrameworkMethod): Array<Class<*>> {
            val shadows = super.getExtraShadows(method)
            if ("--try" !in args) return shadows
            return shadows + arrayOf(DeviceShadows.PlayServicesPresent::class.java, DeviceShadows.ProviderInstalled::class.java)
        }
    }

    @Test
    fun start() {
        val options = args.filter { !it.startsWith("--") }
        require(options.isNotEmpty()) { "usage: -Dstart=\"<ACTION> [request file|-] [frames folder] [--try]\"" }
        val behindGates = "--try" in args
        val action = "in.gov.valberio.dallavan.face." + options[0]
        val request = options.getOrNull(1)?.takeIf { it != "-" }?.let { File(it).readText() }
        val frames = File(options.getOrElse(2) { "stubs/samples/frames" })
        val shots = File("target/start-screens").apply { deleteRecursively() }

        AndroidKeyStoreProvider.install()
        StandInServer().start().use { server ->
            System.setProperty("mellanix.baseUrl", server.baseUrl())
            CaptureHost.install(frames)
            val host = JourneyHost(
                jws = if (behindGates) "host-jws" else null,
                shotsDir = shots,
            )
            val result = host.run(action, request)
            println("result code: " + result.resultCode)
            result.data?.extras?.let { extras ->
                for (key in extras.keySet()) {
                    println("$key: " + extras.get(key))
                }
            }
            println("screens: " + shots.list()?.sorted()?.joinToString(", "))
            // The journey's telemetry goes out in the background once the result is back.
            val sending = ApiCaller.telemetryRepository?.pendingRequests
            val deadline = System.currentTimeMillis() + 30000
            while (sending != null && sending.size() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            val events = server.telemetry.sumOf { it.getAsJsonArray("captureEvent").size() + it.getAsJsonArray("transitionEvent").size() }
            println("telemetry events saved by the server: $events")
        }
    }

    companion object {
        /** The words of -Dstart. */
        val args = (System.getProperty("start") ?: "").trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    }
}
