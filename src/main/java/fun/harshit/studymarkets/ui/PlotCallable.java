package fun.harshit.studymarkets.ui;

import app.ui.SheetController;

import fun.harshit.studymarkets.data.PDash;
import fun.harshit.studymarkets.data.PPanel;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

/**
 * Plot actions keyed by a panel or rule index. kind fixes how subject, holder and extra are cast
 * in invoke().
 */
public final class PlotCallable implements Function0 {
    public final int kind;
    public final int index;
    public final Object subject;
    public final Object holder;
    public final Object extra;

    /**
     * Always kind 0. extra must be a MutableState here, unlike the constructor below, where it holds a
     * PPanel.
     */
    public PlotCallable(PDash dash, int index, MutableState holder, MutableState extra) {
        this.kind = 0;
        this.subject = dash;
        this.index = index;
        this.holder = holder;
        this.extra = extra;
    }

    /**
     * kind must be 1 (subject a String) or 2 (subject a PDash). Kind 0 would cast the PPanel in
     * extra to MutableState, and 3 or more would cast subject to Rule, so both throw on invoke().
     */
    public PlotCallable(Object subject, int index, PPanel panel, MutableState holder, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.index = index;
        this.extra = panel;
        this.holder = holder;
    }

    /**
     * Always kind 3, which lands on the default branch, replaceRule.
     */
    public PlotCallable(Rule rule, SnapshotStateList rules, int index, SheetController extra) {
        this.kind = 3;
        this.subject = rule;
        this.holder = rules;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PlotUiKt.selectPanel((PDash) subject, index, (MutableState) holder, (MutableState) extra);
            case 1:
                return PlotUiKt.updatePanelSource((String) subject, index, (PPanel) extra, (MutableState) holder);
            case 2:
                return PlotUiKt.updatePanel((PDash) subject, index, (PPanel) extra, (MutableState) holder);
            // Every kind above 2 ends up here.
            default:
                return RuleBuilderKt.replaceRule((Rule) subject, (SnapshotStateList) holder, index, (SheetController) extra);
        }
    }
}
