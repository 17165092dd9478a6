/*
 * Composable content lambda that one class provides for five screens. Each constructor writes its
 * arguments into shared generic fields and sets kind, and invoke casts those fields back and
 * forwards them with the composer. Kind 0 draws Controls.ActionRow and returns Unit. Kinds 1, 2, 3
 * and any other value delegate to rule builder, paper state, strategy row and strategy builder
 * functions and return their results. Because the fields change meaning per kind, the kind must
 * match what that branch casts.
 */
package app.ui;

import fun.harshit.studymarkets.data.Paper;
import fun.harshit.studymarkets.data.PaperStrategy;
import fun.harshit.studymarkets.ui.RuleBuilderKt;
import fun.harshit.studymarkets.ui.RuleSet;
import fun.harshit.studymarkets.ui.StrategiesUiKt;
import fun.harshit.studymarkets.ui.StrategyBuilderKt;

import java.util.HashMap;
import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class ScreenContent implements Function2 {
    /**
     * Set by each constructor. Only the last constructor takes it as a parameter, and it is used
     * for kind 1 and the default branch.
     */
    public final int kind;
    /**
     * Holds the subtitle, logic text, paper state, rule set or preset list, depending on kind.
     */
    public final Object state;
    public final String name;
    /**
     * Holds the modifier, base strategy, coroutine scope or run callback, depending on kind.
     */
    public final Object strategy;
    /**
     * Holds the row spec, selected symbols, row map or apply callback, depending on kind.
     */
    public final Object options;
    public final Function onAction;
    public final int flags;

    /**
     * Strategy row (kind 3): the logic text goes into state and the symbol list into options.
     */
    public ScreenContent(PaperStrategy baseStrategy, List selectedSymbols, String name, String logic, Function1 onAction, int flags) {
        this.kind = 3;
        this.strategy = baseStrategy;
        this.options = selectedSymbols;
        this.name = name;
        this.state = logic;
        this.onAction = onAction;
        this.flags = flags;
    }

    /**
     * Paper state screen (kind 2): the scope is kept in the strategy slot and the row map in
     * options.
     */
    public ScreenContent(Paper.State state, String name, CoroutineScope scope, HashMap rows, Function1 onAction, int flags) {
        this.kind = 2;
        this.state = state;
        this.name = name;
        this.strategy = scope;
        this.options = rows;
        this.onAction = onAction;
        this.flags = flags;
    }

    /**
     * Action row (kind 0): the modifier and row spec sit in strategy and options, and the subtitle
     * sits in state.
     */
    public ScreenContent(String name, Modifier modifier, RowSpec row, String subtitle, Function0 onAction, int flags) {
        this.kind = 0;
        this.name = name;
        this.strategy = modifier;
        this.options = row;
        this.state = subtitle;
        this.onAction = onAction;
        this.flags = flags;
    }

    /**
     * Builder screens. kind 1 casts presets to RuleSet, while any kind other than 0, 2 or 3 casts
     * it to List. With 0, 2 or 3, the casts in those branches would not match these fields.
     */
    public ScreenContent(String name, Object presets, Function0 onClose, Function3 onRun, Function3 onApply, int flags, int kind) {
        this.kind = kind;
        this.name = name;
        this.state = presets;
        this.onAction = onClose;
        this.strategy = onRun;
        this.options = onApply;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // Only this branch rebuilds the mask from the stored flags with bit 0 set. For
                // example, flags 4 gives updateChangedFlags(5), and the incoming int is merely
                // null-checked.
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                String subtitle = (String) this.state;
                Controls.ActionRow(this.name, (Modifier) this.strategy, (RowSpec) this.options, subtitle, (Function0) this.onAction, composer, changed);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) composerArg;
                int changed2 = (Integer) changedArg;
                // Kinds 1 onward pass both the stored flags and the caller's change int unchanged,
                // and leave handling them to the delegate.
                return RuleBuilderKt.ruleBuilderContent(this.name, (RuleSet) this.state, (Function0) this.onAction, (Function3) this.strategy, (Function3) this.options, this.flags, composer2, changed2);
            case 2:
                Composer composer3 = (Composer) composerArg;
                int changed3 = (Integer) changedArg;
                return StrategiesUiKt.paperStateContent((Paper.State) this.state, this.name, (CoroutineScope) this.strategy, (HashMap) this.options, (Function1) this.onAction, this.flags, composer3, changed3);
            case 3:
                Composer composer4 = (Composer) composerArg;
                int changed4 = (Integer) changedArg;
                return StrategiesUiKt.strategyRowContent((PaperStrategy) this.strategy, (List) this.options, this.name, (String) this.state, (Function1) this.onAction, this.flags, composer4, changed4);
            default:
                Composer composer5 = (Composer) composerArg;
                int changed5 = (Integer) changedArg;
                return StrategyBuilderKt.strategyBuilderContent(this.name, (List) this.state, (Function0) this.onAction, (Function3) this.strategy, (Function3) this.options, this.flags, composer5, changed5);
        }
    }
}
