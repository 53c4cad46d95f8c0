package app.token;

import in.gov.valberio.network.endpoints.token.TokenDetails;
import in.gov.valberio.network.models.token.Token;

import io.reactivex.Observable;

/**
 * The auth token store and its fetch (TokenRepositoryImpl).
 */
public interface TokenRepository {
    Token getToken();

    void clearToken();

    Observable fetchToken(String txnId, TokenDetails tokenDetails);
}
