/*
 * Lets one Function0 class serve as five different no-argument factories: the kind fixed in the
 * constructor picks which factory each invoke call forwards to, and that factory's result is
 * returned directly.
 */
package fun.harshit.studymarkets.data;

import kotlin.jvm.functions.Function0;

/** No-argument supplier that forwards to the factory selected by {@code kind}. */
public final class DataSupplier implements Function0 {
    public final int kind;

    public DataSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PaperMock.createMock();
            case 1:
                return Markets.createClient();
            case 2:
                return Paper.initStrategies();
            case 3:
                return Paper.initPositions();
            // Any kind above 3 or below 0 lands here.
            default:
                return PlotStreams.createExecutor();
        }
    }
}
