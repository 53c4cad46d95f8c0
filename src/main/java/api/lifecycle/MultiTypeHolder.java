/*
 * Two untyped slots, first and second, hold whatever a single role needs, and tag records which
 * constructor filled them. Each method casts the slots to its own role's types, so the slots must
 * hold those types when it is called. Roles include a cross-process file lock, KeyValue and
 * KeyParameters builders, a field list for toString, a versioned availability cache, providers,
 * subscription dispatch, a marker file and an app-settings step.
 */
package api.lifecycle;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;

import app.binding.TaskContext;
import app.client.ClientModule;
import app.client.ConfigProvider;
import app.client.ContextFactory;
import app.completion.Listener;
import app.completion.Task;
import app.connection.ConnectionRequest;
import app.controllers.ControllerHolder;
import app.crash.CrashController;
import app.tasks2.StringFormatter;
import app.dialogs.ClientHolder;
import app.factory.ClientFactory;
import app.files.FileStore;
import app.keys.KeyParameters;
import app.keys.KeyVariant;
import app.providers.ContextProvider;
import app.providers.Provider;
import app.providers.SettingsProvider;
import app.range.Bound;
import app.report.KeyValue;
import app.session.ClientSession;
import app.settings.AppSettings;
import app.signing.AvailabilityChecker;
import app.signing.SigningState;
import app.subscription.CrashLogger;
import app.subscription.SubscriptionHandler;
import app.subscription.SubscriptionRequest;
import app.subscription.SubscriptionResult;
import app.util.Base64Encoder;

import ixnevel.Preconditions;

import app.camera.CameraHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class MultiTypeHolder implements ClientFactory, Provider, Listener {
   /**
    * Records which constructor filled the slots. Of the methods, only toString reads it, and only
    * to check for tag 1.
    */
   public int tag;
   public Object first;
   public Object second;
   public MultiTypeHolder(int tag, StringFormatter formatter) {
      this.tag = tag;
   }
   public MultiTypeHolder(int tag, Object o) {
      this.tag = tag;
      // Tags 15 and 16 leave both slots null, and 18 puts a new d_2 built from this in each. Every
      // other tag gets first null and second KeyVariant.DEFAULT. For example, the StringFormatter
      // constructor passes 9, so buildKeyParams throws "Key size is not set" until first holds an
      // Integer.
      switch (this.tag) {
         case 15:
            break;
         case 16:
            break;
         case 18:
            this.first = new com.google.android.material.datepicker.d_2(this);
            this.second = new com.google.android.material.datepicker.d_2(this);
            break;
         default:
            this.first = null;
            this.second = KeyVariant.DEFAULT;
      }
   }
   public MultiTypeHolder(int tag, Object first, Object second) {
      this.tag = tag;
      this.first = first;
      this.second = second;
   }
   public MultiTypeHolder(ClientHolder second, AlertDialog alertDialog) {
      this.tag = 0;
      this.second = second;
      this.first = alertDialog;
   }
   /**
    * Arguments come in (second, first, tag) order, the reverse of the (tag, first, second)
    * constructor. Mixing the two up swaps the slots without any error.
    */
   public MultiTypeHolder(Object second, Object first, int tag) {
      this.tag = tag;
      this.second = second;
      this.first = first;
   }
   /**
    * Tag 1: second, which must be non-null, is the object toString names, and first starts as the
    * empty list that appendField fills.
    */
   public MultiTypeHolder(Object second) {
      this.tag = 1;
      Preconditions.checkNotNull(second);
      this.second = second;
      this.first = new ArrayList();
   }
   public MultiTypeHolder() {
      // Tag 2: first caches results by version, and second holds SigningState.DEFAULT, which
      // resolveAvailability casts to AvailabilityChecker on cache misses.
      SigningState state = SigningState.DEFAULT;
      this.tag = 2;
      this.first = new SparseIntArray();
      this.second = state;
   }
   public MultiTypeHolder(Context context) {
      this.tag = 12;
      this.first = ((Context)context);
      this.second = null;
   }
   public MultiTypeHolder(Context context, String keysetName, String prefFileName) {
      this.tag = 10;
      // Tag 10: the editor in first comes from the default shared preferences when prefFileName is
      // null, or otherwise from that file opened with mode 0. Both are taken from the application
      // context.
      if (keysetName == null) {
         throw new IllegalArgumentException("keysetName cannot be null");
      } else {
         this.second = keysetName;
         Context appContext = context.getApplicationContext();
         if (prefFileName == null) {
            this.first = android.preference.PreferenceManager.getDefaultSharedPreferences(appContext).edit();
         } else {
            this.first = appContext.getSharedPreferences(prefFileName, 0).edit();
         }
      }
   }
   public MultiTypeHolder(StringFormatter formatter) {
      this(9, (Object) null);
   }
   public MultiTypeHolder(Bound start, Bound end) {
      this.tag = 5;
      start.getClass();
      end.getClass();
      CameraHelpers.checkArgument(0.0f <= 0.0f);
      this.first = start;
      this.second = end;
   }
   public MultiTypeHolder(int size, int unused) {
      this(size);
      this.tag = 11;
   }
   public MultiTypeHolder(int size) {
      this.tag = 11;
      // Tag 11: second keeps the buffer of size bytes, which is also passed with size to the s_2
      // in first. A negative size throws NegativeArraySizeException.
      byte[] buffer = new byte[size];
      this.second = buffer;
      Logger logger = com.google.crypto.tink.shaded.protobuf.u_2.d;
      this.first = new com.google.crypto.tink.shaded.protobuf.s_2(buffer, size);
   }

   // Locks a file so that only one process at a time goes on; returns null if the lock can't be taken.
   public static MultiTypeHolder acquireLock(Context context) {
      FileChannel channel = null;
      FileLock lock = null;
      try {
         // Every process of the app shares this file, and channel.lock() blocks until no other
         // process holds it. On success the result is tag 17, with the channel in first and the
         // lock in second, which is the layout releaseLock expects.
         File file = new File(context.getFilesDir(), "generatefid.lock");
         channel = new RandomAccessFile(file, "rw").getChannel();
         lock = channel.lock();
         return new MultiTypeHolder(17, channel, lock);
      } catch (IOException | Error | OverlappingFileLockException e) {
         Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
         // A lock or channel already obtained is released or closed, and any cleanup errors are
         // swallowed. The caller then gets null and must go on without the lock.
         if (lock != null) {
            try {
               lock.release();
            } catch (IOException ignored) {
               ;
            }
         }

         if (channel != null) {
            try {
               channel.close();
            } catch (IOException ignored) {
               ;
            }
         }
      }

      return null;
   }

   @Override
   public final Object createProvider() {
      Context context = ((ContextFactory) (ClientFactory) this.first).source.context;
      // A null context throws, because a non-nullable provider may not return null. Only after
      // this check does second create the config.
      if (context == null) {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      } else {
         Object config = ((ClientFactory)this.second).createProvider();
         ClientModule module = new ClientModule(context, (ConfigProvider) config);
         return module;
      }
   }

   /**
    * Stores "name=value"; for example, appendField(3, "id") adds "id=3", and toString later joins
    * the entries in insertion order.
    */
   public final void appendField(Object value, String name) {
      ((List)this.first).add(name + "=" + value);
   }

   public final KeyValue buildKeyValue() {
      String missing;
      // Every missing name is collected before throwing. With both unset, missing becomes " key"
      // and then " key value", so the message is "Missing required properties: key value".
      if (((String) this.first) == null) {
         missing = " key";
      } else {
         missing = "";
      }

      if (((String) this.second) == null) {
         missing = missing.concat(" value");
      }

      if (missing.isEmpty()) {
         KeyValue keyValue = new KeyValue(((String)this.first), (String)this.second);
         return keyValue;
      } else {
         throw new IllegalStateException("Missing required properties:".concat(missing));
      }
   }

   public final KeyParameters buildKeyParams() throws GeneralSecurityException {
      Integer keySize = (Integer) this.first;
      // Key size is checked before the variant, so when both are missing only "Key size is not
      // set" is reported.
      if (keySize == null) {
         throw new GeneralSecurityException("Key size is not set");
      } else if (((KeyVariant) second) == null) {
         throw new GeneralSecurityException("Variant is not set");
      } else {
         KeyParameters params = new KeyParameters(keySize, (KeyVariant) second);
         return params;
      }
   }

   public final void createMarkerFile() {
      try {
         FileStore store = (FileStore)this.second;
         // A null store throws NullPointerException at getClass. An existing file is left alone,
         // because createNewFile then returns false, and an IOException is only logged.
         String name = (String)this.first;
         store.getClass();
         new File((File)store.rootDir, name).createNewFile();
      } catch (IOException e) {
         Log.e("FirebaseCrashlytics", "Error creating marker: " + (String) this.first, e);
      }
   }

   public final void failUnimplemented() {
      ((ClientHandler) ((ClientHolder) this.second).handler).getClass();
      throw null;
   }

   public final void processRequest(ConnectionRequest request) {
      SubscriptionResult result;
      // If execute fails, the failure is recorded and sent to onError via reportFailure, and
      // onResult is skipped. A Throwable from onResult is only recorded and printed. No request
      // therefore reaches both handlers.
      try {
         result = ((SubscriptionRequest)this.second).execute(request);
      } catch (Throwable e) {
         CrashLogger.record(e);
         this.reportFailure(e);
         return;
      }

      try {
         ((SubscriptionHandler)this.first).onResult((SubscriptionRequest)this.second, result);
      } catch (Throwable e) {
         CrashLogger.record(e);
         e.printStackTrace();
      }
   }

   public final void reportFailure(Throwable error) {
      try {
         ((SubscriptionHandler)this.first).onError((SubscriptionRequest)this.second, error);
      } catch (Throwable e) {
         CrashLogger.record(e);
         e.printStackTrace();
      }
   }

   public final void releaseLock() {
      // The lock is released before its channel is closed. If release throws, close is skipped and
      // the IOException is only logged.
      try {
         ((FileLock)this.second).release();
         ((FileChannel)this.first).close();
      } catch (IOException e) {
         Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
      }
   }

   public final int resolveAvailability(Context context, com.google.android.gms.common.internal.a_2 options) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(options);
      int version = options.e();
      // -1 marks a miss, so a version already cached returns at once without asking the checker.
      int cached = ((SparseIntArray) this.first).get(version, -1);
      int result;
      if (cached != -1) {
         result = cached;
      } else {
         result = 0;

         // On a miss, result serves as the scan index. If any cached version above this one holds
         // 0, the answer is 0; otherwise -1 sends the question to the checker. For example, cache
         // {20:0} with version 12 gives 0, while cache {20:2} gives -1, so checkAvailability
         // decides.
         while(true) {
            if (result >= ((SparseIntArray) this.first).size()) {
               result = -1;
               break;
            }

            int key = ((SparseIntArray) this.first).keyAt(result);
            if (key > version && ((SparseIntArray) this.first).get(key) == 0) {
               result = 0;
               break;
            }

            ++result;
         }

         cached = result;
         if (result == -1) {
            cached = ((AvailabilityChecker) this.second).checkAvailability(context, version);
         }

         ((SparseIntArray) this.first).put(version, cached);
         result = cached;
      }

      return result;
   }

   @Override
   public final Object provide() {
      Object context = ((ContextProvider) this.first).provide();
      SettingsProvider settings = (SettingsProvider)((ContextProvider) this.second)
          .provide();
      ClientSession session = new ClientSession((Context) context, settings);
      return session;
   }

   @Override
   public final String toString() {
      String text;
      // Only tag 1 gets the custom form: second a Foo with entries "a=1" and "b=2" prints
      // "Foo{a=1, b=2}". Any other tag falls back to Object.toString.
      if (this.tag != 1) {
         text = super.toString();
      } else {
         StringBuilder builder = new StringBuilder(100);
         builder.append(this.second.getClass().getSimpleName());
         builder.append('{');
         int size = ((List)this.first).size();
         int index = 0;

         while(true) {
            text = builder.toString();
            if (index >= size) {
               builder.append('}');
               text = builder.toString();
               break;
            }

            builder.append((String)((List) this.first).get(index));
            // The separator goes only between entries, so an empty list prints "Foo{}".
            if (index < size - 1) {
               builder.append(", ");
            }

            ++index;
         }
      }

      return text;
   }

   @Override
   public final Task onAppSettings(Object settings) {
      Task task;
      // Both branches return a task already completed with null. Null settings are only logged.
      // Otherwise the controller is ensured initialized, pendingReports is resolved with the
      // Executor in first, and then reportsHandled is completed.
      if (((AppSettings) settings) == null) {
         Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
         task = Base64Encoder.forResult(null);
      } else {
         CrashController.ensureInitialized((CrashController) ((ControllerHolder) ((TaskContext) this.second).holder).controller);
         ((CrashController) ((ControllerHolder) ((TaskContext) this.second).holder).controller).pendingReports.resolve(null, (Executor) this.first);
         ((CrashController) ((ControllerHolder) ((TaskContext) this.second).holder).controller).reportsHandled.complete(null);
         task = Base64Encoder.forResult(null);
      }

      return task;
   }
}
