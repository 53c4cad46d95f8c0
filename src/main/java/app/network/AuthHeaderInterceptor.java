/*
 * OkHttp interceptor that rebuilds every outgoing request with a JSON Content-Type, a
 * minute-precision local Date stamp and, when a token is available, an Authorization header, then
 * passes it down the chain.
 */
package app.network;

import app.token.PrefTokenSource;
import app.token.TokenSource;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import in.gov.valberio.network.models.token.Token;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AuthHeaderInterceptor implements Interceptor {

  public final TokenSource tokenSource;

  public AuthHeaderInterceptor(PrefTokenSource tokenSource) {
    this.tokenSource = tokenSource;
  }

  @Override
  public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
    Request request = chain.request();
    Request.Builder builder = request.newBuilder();
    // header() replaces any Content-Type the request already had, including on requests without a
    // body.
    builder.header("Content-Type", "application/json");
    Calendar calendar = Calendar.getInstance();
    // The date header is precise to the minute.
    calendar.clear(Calendar.SECOND);
    String pattern = "yyyyMMdd'T'HHmm";
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale; the stamp uses the
    // device's default time zone.
    String date = new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    builder.header("Date", date);
    Token currentToken = this.tokenSource.getToken();
    // With no stored token the request still goes out, just without an Authorization header.
    if (currentToken != null) {
      String token = currentToken.getToken();
      builder.header("Authorization", token);
    }
    String method = request.method();
    RequestBody body = request.body();
    builder.method(method, body);
    request = builder.build();
    return chain.proceed(request);
  }
}
