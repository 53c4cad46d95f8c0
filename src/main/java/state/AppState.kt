package state

import androidx.lifecycle.MutableLiveData
import `in`.gov.valberio.utility.errors.ErrorInformation

/**
 * App-wide state the screens observe; a value posted to multiAppState ends SecurityActivity with
 * that error.
 */
object AppState {
    val multiAppState = MutableLiveData<ErrorInformation>()
}
