/*
 * Runs a request against listenerHolder and completes an ErrorHandler. runTask calls doExecute,
 * which sets the result to Boolean.FALSE after its remove call. runTask sends every exception it
 * catches to the same handler.
 */
package api.lifecycle;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import app.completion.ErrorHandler;
import app.signing.Feature;

public final class TaskExecutionCall extends TaskExecution {
   public final ErrorHandler completionSource;

   public TaskExecutionCall(ErrorHandler completionSource) {
      super(4);
      this.completionSource = completionSource;
   }

   @Override
   public final boolean canRun(ClientRequest request) {
      androidx.activity.result.d_2.z(request.listenerHolder.get((Object)null));
      return false;
   }

   @Override
   public final Feature[] getRequiredFeatures(ClientRequest request) {
      androidx.activity.result.d_2.z(request.listenerHolder.get((Object)null));
      return null;
   }

   @Override
   public final void onFinished(ResultHolder holder, boolean flag) {
   }

   @Override
   public final void runTask(ClientRequest request) throws DeadObjectException {
      try {
         // Never taken; lets the checked exceptions below be caught.
         if (false) {
            throw (DeadObjectException) null;
         }
         this.doExecute(request);
      } catch (DeadObjectException e) {
         this.setFailure(toStatus(e));
         throw e;
      } catch (RemoteException e) {
         this.setFailure(toStatus(e));
      } catch (RuntimeException e) {
         this.completionSource.setException(e);
      }
   }

   @Override
   public final void setException(RuntimeException e) {
      this.completionSource.setException(e);
   }

   @Override
   public final void setFailure(Status status) {
      ApiException exception = new ApiException(status);
      this.completionSource.setException(exception);
   }

   public final void doExecute(ClientRequest request) {
      androidx.activity.result.d_2.z(request.listenerHolder.remove((Object)null));
      // Reached only if the remove call and d_2.z return normally. Otherwise runTask routes the
      // failure to the handler and FALSE is never set.
      this.completionSource.setResult(Boolean.FALSE);
   }
}
