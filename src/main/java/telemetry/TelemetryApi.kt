package telemetry

import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import `in`.gov.valberio.network.models.telemetry.TelemetryResponse
import io.reactivex.Observable
import yd.a_2
import yd.i_2
import yd.o_2

internal interface TelemetryApi {

    /**
     * The caller's request id goes out as the X-Request-Id header on each save.
     */
    @o_2("faceRdService/v2/saveTelemetry")
    fun saveTelemetry(
        @i_2("X-Request-Id") requestIdHeader: String,
        @a_2 telemetryRequest: TelemetryRequest) :
            Observable<TelemetryResponse>
}
