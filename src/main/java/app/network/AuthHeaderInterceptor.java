package app.network;

import app.token2.PrefTokenSource;
import app.token2.TokenSource;

import hc.d0_2;
import hc.e0_2;
import hc.h0_2;
import hc.v_2;

import in.gov.valberio.network.models.token.Token;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import m8.b_2;

import mc.g_2;

public final class AuthHeaderInterceptor implements v_2 {

  public final TokenSource tokenProvider;

  public AuthHeaderInterceptor(PrefTokenSource tokenSource) {
    this.tokenProvider = tokenSource;
  }

  @Override
  public final h0_2 a(g_2 chain) {
    b_2 request = chain.e;
    d0_2 builder = request.j();
    builder.a("Content-Type", "application/json");
    // Uses the default time zone, so the Date header is device-local time.
    Calendar calendar = Calendar.getInstance();
    // 13 is Calendar.SECOND; the date header is precise to the minute.
    calendar.clear(13);
    String pattern = "yyyyMMdd'T'HHmm";
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
    String date = new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime()).toString();
    builder.a("Date", date);
    Token currentToken = this.tokenProvider.getToken();
    // Without a token the request is sent with no Authorization header.
    if (currentToken != null) {
      String token = currentToken.getToken();
      builder.a("Authorization", token);
    }
    String method = (String) request.c;
    e0_2 body = (e0_2) request.e;
    // Carries the original method and body over to the rebuilt request.
    builder.b(method, body);
    request = new b_2(builder);
    return chain.b(request);
  }
}
