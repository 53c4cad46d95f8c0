/*
 * Singleton Executor that posts each task to the Handler of MlHandler's shared instance, so tasks
 * run later on that handler's thread.
 */
package app.mlkit;

import android.os.Handler;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
  INSTANCE;

  @Override
  public final void execute(Runnable runnable) {
    MlHandler mLMErrorHandler = MlHandler.getInstance();
    Handler handler = mLMErrorHandler.handler;
    handler.post(runnable);
  }
}
