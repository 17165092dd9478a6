package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PaperStrategy;

/** One-argument callback over two captured states; {@code caseIndex} picks the lambda that runs. */
public final class PairStringRouter implements W1.c_2 {
    public final int caseIndex;
    public final L.j0 first;
    public final L.j0 second;

    public PairStringRouter(L.j0 first, L.j0 second, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object source) {
        // The argument is a String for case 0 and a PaperStrategy otherwise, and passing the other
        // type throws ClassCastException. Both cases pass first and second in the order they were
        // stored.
        switch (caseIndex) {
            case 0:
                {
                    String text = (String) source;
                    return BacktestUiKt$BacktestTab$setupBlock$1$1.selectStrategy(first, second, text);
                }
            default:
                {
                    PaperStrategy strategy = (PaperStrategy) source;
                    return StrategiesUiKt.selectStrategy(first, second, strategy);
                }
        }
    }
}
