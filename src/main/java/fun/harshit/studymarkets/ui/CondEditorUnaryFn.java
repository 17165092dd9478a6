package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function1;

/**
 * One-argument callback that edits a CondDraft. Kind picks the field, and the argument type
 * follows from it: String for sources, fields, operator, value and timeframe, Integer for periods
 * and offsets.
 */
public final class CondEditorUnaryFn implements Function1 {
   public final int kind;
   public final CondDraft draft;

   public CondEditorUnaryFn(CondDraft draft, int kind) {
      this.kind = kind;
      this.draft = draft;
   }

   @Override
   public final Object invoke(Object p0) {
      int kind = this.kind;
      switch (kind) {
         // The cases have no braces and share one scope, so each local needs its own name.
         case 0:
            String x = (String) p0;
            return MarketAlertsKt.onLeftSourceChange(this.draft, x);
         case 1:
            // A null Integer throws NullPointerException on unboxing.
            int x2 = (Integer) p0;
            return MarketAlertsKt.onLeftPeriodChange(this.draft, x2);
         case 2:
            String x3 = (String) p0;
            return MarketAlertsKt.onLeftFieldChange(this.draft, x3);
         case 3:
            int x4 = (Integer) p0;
            return MarketAlertsKt.onLeftOffsetChange(this.draft, x4);
         case 4:
            String x5 = (String) p0;
            return MarketAlertsKt.onOperatorChange(this.draft, x5);
         case 5:
            String x6 = (String) p0;
            return MarketAlertsKt.onRightSourceChange(this.draft, x6);
         case 6:
            String x7 = (String) p0;
            return MarketAlertsKt.onRightFieldChange(this.draft, x7);
         case 7:
            int x8 = (Integer) p0;
            return MarketAlertsKt.onRightPeriodChange(this.draft, x8);
         case 8:
            String x9 = (String) p0;
            return MarketAlertsKt.onRightValueChange(this.draft, x9);
         case 9:
            int x10 = (Integer) p0;
            return MarketAlertsKt.onRightOffsetChange(this.draft, x10);
         // Kind 10 and any unmatched kind both set the timeframe.
         default:
            String x11 = (String) p0;
            return MarketAlertsKt.onTimeframeChange(this.draft, x11);
      }
   }
}
