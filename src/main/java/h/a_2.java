package h;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public final int b;

    public a_2(int mode) {
        this.b = mode;
    }

    /**
     * Mode 0 hands the command to the shared four-thread pool and returns at once. Any other mode
     * runs it on the calling thread before returning.
     */
    public final void execute(Runnable command) {
        switch (b) {
            case 0:
                b_2 taskExecutor = b_2.l0();
                taskExecutor.a.b.execute(command);
                return;
            default:
        }
        command.run();
    }
}
