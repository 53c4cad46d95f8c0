package devicecheck

import com.scottyab.rootbeer.RootBeer
import db.ErrorInfo

/**
 * The root detector of the prerequisite checks and the error reported when one of its checks
 * matches.
 */
class RootCheckHelper(val detector: RootBeer) {
    fun rootedDeviceError(): ErrorInfo = ErrorInfo.RootedDevice
}
