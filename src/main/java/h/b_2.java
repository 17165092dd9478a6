package h;

import Q0.n_2;

import android.os.Looper;

public final class b_2 extends n_2 {
    public static final a_2 c = new a_2(0);
    public static volatile b_2 b;
    public final d_2 a = new d_2();

    /**
     * Creates the instance lazily with double-checked locking. The volatile field keeps other
     * threads from seeing a half-built instance.
     */
    public static b_2 l0() {
        if (b != null) {
            return b;
        }
        synchronized (b_2.class) {
            if (b == null) {
                b = new b_2();
            }
        }
        return b;
    }

    /**
     * Creates the main-looper handler on the first post, under a lock so only one is ever made.
     * The runnable runs later on the main thread, not inline.
     */
    public final void m0(Runnable runnable) {
        d_2 delegate = this.a;
        if (delegate.c == null) {
            synchronized (delegate.a) {
                if (delegate.c == null) {
                    delegate.c = d_2.F(Looper.getMainLooper());
                }
            }
        }
        delegate.c.post(runnable);
    }
}
