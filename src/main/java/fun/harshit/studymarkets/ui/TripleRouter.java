package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PaperTrade;

import androidx.compose.runtime.Composer;
import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Composer callback wrapping captured content; {@code caseIndex} picks the composable to re-run. */
public final class TripleRouter implements Function2 {
    public final int caseIndex;
    public final Object subject;
    public final Function content;
    public final int index;

    /**
     * content is typed Function, but each case casts it to Function2 or Function0. Likewise, subject is cast
     * to a String, callback, array, PaperTrade or Function0. Both values must suit the chosen case.
     */
    public TripleRouter(Object subject, Function content, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.subject = subject;
        this.content = content;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        // The composer and changed value are unpacked before the switch, so a null changed throws
        // on unboxing in every case.
        int intValue = ((Integer) changed).intValue();
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt.section((String) subject, (Function2) content, index, composer, intValue);
            case 1:
                return MarketsKitKt.themedContent((Function1) subject, (Function2) content, index, composer, intValue);
            case 2:
                return MarketsKitKt.keyedContent((Object[]) subject, (Function2) content, index, composer, intValue);
            case 3:
                return PlotUiKt.actionChip((String) subject, (Function0) content, index, composer, intValue);
            case 4:
                return StrategiesUiKt.tradeRow((PaperTrade) subject, (Function0) content, index, composer, intValue);
            default:
                return StrategyBuilderKt.builderFrame((Function0) subject, (Function2) content, index, composer, intValue);
        }
    }
}
