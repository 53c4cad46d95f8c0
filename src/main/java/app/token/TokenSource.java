/*
 * Abstraction for obtaining the current Token; PrefTokenSource implements it.
 */
package app.token;

import in.gov.valberio.network.models.token.Token;

public interface TokenSource {

   public abstract Token getToken();
}
