/*
 * Wraps one of three rule-builder actions as a no-argument Kotlin callback that carries all the
 * rule-editing state it passes along. invoke picks the action by kind: 0 calls runRules, 1 calls
 * useRulesInBacktest, and any other value calls handleRule. The first constructor takes kind from
 * its caller, while the second fixes it at 2.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class RuleLambda implements Function0 {

    /**
     * Fixed at construction, so an instance always calls the same RuleBuilderKt function.
     */
    public final int kind;
    public final MutableState op;
    public final SnapshotStateList entry;
    public final MutableState right;
    public final MutableState message;
    /**
     * Typed Object because it holds either the Function3 from the first constructor or the String
     * from the second. The cast in invoke succeeds only if kind matches the constructor that was
     * used.
     */
    public final Object source;
    public final MutableState setName;
    public final MutableState ruleName;
    public final MutableState left;
    public final MutableState selected;
    public final SnapshotStateList exit;

    /**
     * Meant for kind 0 or 1, where source is cast to Function3. Any other kind reaches the default
     * branch, which casts source to String and throws ClassCastException.
     */
    public RuleLambda(final Function3 source, final MutableState setName, SnapshotStateList entry, final SnapshotStateList exit, final MutableState ruleName, final MutableState left, final MutableState op, final MutableState right, final MutableState selected, final MutableState message, int kind) {
        this.kind = kind;
        this.op = op;
        this.entry = entry;
        this.right = right;
        this.message = message;
        this.source = source;
        this.setName = setName;
        this.ruleName = ruleName;
        this.left = left;
        this.selected = selected;
        this.exit = exit;
    }

    /**
     * Always kind 2, which runs the default branch with source as a String. Note that setName comes
     * fourth here but second in the other constructor.
     */
    public RuleLambda(final String source, SnapshotStateList entry, final SnapshotStateList exit, final MutableState setName, final MutableState ruleName, final MutableState left, final MutableState op, final MutableState right, final MutableState selected, final MutableState message) {
        this.kind = 2;
        this.op = op;
        this.entry = entry;
        this.right = right;
        this.message = message;
        this.source = source;
        this.setName = setName;
        this.ruleName = ruleName;
        this.left = left;
        this.selected = selected;
        this.exit = exit;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 1 pass the fields in the same order, with setName before entry and exit.
        switch (kind) {
            case 0: {
                return RuleBuilderKt.runRules((Function3)source, setName, entry, exit, ruleName, left, op, right, selected, message);
            }
            case 1: {
                return RuleBuilderKt.useRulesInBacktest((Function3)source, setName, entry, exit, ruleName, left, op, right, selected, message);
            }
            // Unlike the two cases above, handleRule takes entry and exit before setName.
            default: {
                return RuleBuilderKt.handleRule((String)source, entry, exit, setName, ruleName, left, op, right, selected, message);
            }
        }
    }
}
