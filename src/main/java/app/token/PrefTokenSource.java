/*
 * Reads the token saved as encrypted JSON under pref_key_token and deserializes it into a Token
 * with Gson.
 */
package app.token;

import com.google.gson.Gson;

import app.util.EncryptedPrefs;

import prefs.Client;

import in.gov.valberio.network.models.token.Token;

public final class PrefTokenSource implements TokenSource {
   public final Client prefs;

   public PrefTokenSource(Client prefs) {
      this.prefs = prefs;
   }

   @Override
   public Token getToken() {
      final String tokenJson = EncryptedPrefs.getEncryptedString(prefs, "pref_key_token", null);
      // With nothing stored the default is null, and Gson's fromJson returns null for null input,
      // so callers can get null.
      return new Gson().fromJson(tokenJson, Token.class);
   }

}
