package app.integrity

import io.reactivex.Observable

/**
 * The Play Integrity token of a transaction (TokenManager).
 */
interface TxnRepositoryHolder {
    fun getTokenObservable(txnId: String): Observable<String>

    fun release()
}
