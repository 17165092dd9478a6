package h;

import Q0.n_2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class d_2 extends n_2 {
    public final Object a = new Object();
    /**
     * Backs the mode-0 executor. At most four tasks run at once, and the rest queue.
     */
    public final ExecutorService b = Executors.newFixedThreadPool(4, new c_2());
    public volatile Handler c;

    /**
     * API 28 and above delegate to c1.b_2.b.
     */
    public static Handler F(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return c1.b_2.b(looper);
        }
        // Below API 28 the handler is built reflectively, falling back to a plain one.
        try {
            // Passing true as the third argument asks for an asynchronous handler. If that
            // constructor cannot be found, reached or run, a plain Handler on the same looper is
            // returned instead, so a handler always comes back.
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException unused) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
