/*
 * Callback pair: a readiness hook and a hook taking an int status code.
 */
package api.lifecycle;

public interface StatusListener {
   void onReady();
   void onStatusChanged(int statusCode);
}
