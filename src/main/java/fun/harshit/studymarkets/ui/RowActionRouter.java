/*
 * Binds a captured PerpRow and Function1 into a no-argument function, so the call can be built
 * ahead of time and run later without arguments. Only 0 and 1 are named; every other value reaches
 * selectRow.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PerpRow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** No-argument callback acting on a captured perpetual row; {@code caseIndex} picks the lambda. */
public final class RowActionRouter implements Function0 {
    public final int caseIndex;
    public final Function1 action;
    public final PerpRow row;

    public RowActionRouter(Function1 action, PerpRow row, int caseIndex) {
        this.caseIndex = caseIndex;
        this.action = action;
        this.row = row;
    }

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                return MarketBoardsKt.openSymbol(action, row);
            case 1:
                return MarketBoardsKt.openDetails(action, row);
            default:
                return MarketBoardsKt.selectRow(action, row);
        }
    }
}
