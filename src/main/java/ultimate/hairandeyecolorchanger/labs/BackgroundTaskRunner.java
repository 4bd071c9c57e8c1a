/*
 * Runs a Callable on a background thread and hands its result to a callback on the main thread.
 * Each runner owns one worker thread, so its tasks run one at a time in the order execute was
 * called, and a task that throws reports null.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundTaskRunner {
   private final Executor executor;
   private final Handler handler;

   public interface ResultCallback {
      void onResult(Object result);
   }

   public BackgroundTaskRunner() {
      this.executor = Executors.newSingleThreadExecutor();
      // Tied to the main looper, so callbacks run on the UI thread whichever thread built the
      // runner.
      this.handler = new Handler(Looper.getMainLooper());
   }

   public void execute(final Callable task, final ResultCallback callback) {
      executor.execute(() -> {
         // A failed task delivers null
         Object value;
         try {
            value = task.call();
         } catch (Exception e) {
            e.printStackTrace();
            value = null;
         }
         final Object result = value;

         // Post result back to main thread
         handler.post(() -> {
            callback.onResult(result);
         });
      });
   }

}
