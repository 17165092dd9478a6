package fun.harshit.studymarkets.ui;

import android.content.Context;

import java.util.List;

/**
 * Holds one captured value. kind chooses both the handler and the cast applied to target.
 */
public final class SingleArgCallable implements W1.a_2 {
    public final int kind;
    public final Object target;

    /**
     * target's runtime type must match kind. For example, kind 5 needs a String and kind 6 a List.
     * A mismatch fails only on invoke().
     */
    public SingleArgCallable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$5.clearList((V.x_2) this.target);
            case 1:
                return MarketAlertsKt$MarketAlertsDialog$5$1$2.dismiss((W1.a_2) this.target);
            case 2:
                return MarketsKitKt$PullRefresh$1$1.refresh((J.r_2) this.target);
            case 3:
                return SettingsUiKt$BackupSection$1.launchBackup((c.i_2) this.target);
            case 4:
                return SettingsUiKt$SettingsScreen$1$1$1$1.openScreen((Context) this.target);
            case 5:
                return StrategiesUiKt.labelFor((String) this.target);
            case 6:
                return StrategiesUiKt.summarize((List) this.target);
            // Kinds 7 and above, and negatives, all reach launchWith.
            default:
                return StrategiesUiKt.launchWith((m2.c_2) this.target);
        }
    }
}
