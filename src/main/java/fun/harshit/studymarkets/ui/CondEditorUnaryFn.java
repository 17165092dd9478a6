/*
 * Sends one edited value from the condition editor to the matching change handler for the captured
 * draft, with kind naming the field. The type of the argument depends on kind: source, field,
 * operator, value and timeframe edits take a String, while period and offset edits take an
 * Integer.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function1;

public final class CondEditorUnaryFn implements Function1 {
   public final int kind;
   public final CondDraft draft;

   public CondEditorUnaryFn(CondDraft draft, int kind) {
      this.kind = kind;
      this.draft = draft;
   }

   @Override
   public final Object invoke(Object p0) {
      // Kinds 1, 3, 7 and 9 unbox an Integer and all other kinds cast to String. A mismatched
      // argument throws ClassCastException, and a null Integer throws NullPointerException, before
      // any handler runs.
      switch (kind) {
         case 0:
            String leftSource = (String) p0;
            return MarketAlertsKt.onLeftSourceChange(this.draft, leftSource);
         case 1:
            int leftPeriod = (Integer) p0;
            return MarketAlertsKt.onLeftPeriodChange(this.draft, leftPeriod);
         case 2:
            String leftField = (String) p0;
            return MarketAlertsKt.onLeftFieldChange(this.draft, leftField);
         case 3:
            int leftOffset = (Integer) p0;
            return MarketAlertsKt.onLeftOffsetChange(this.draft, leftOffset);
         case 4:
            String operator = (String) p0;
            return MarketAlertsKt.onOperatorChange(this.draft, operator);
         case 5:
            String rightSource = (String) p0;
            return MarketAlertsKt.onRightSourceChange(this.draft, rightSource);
         case 6:
            String rightField = (String) p0;
            return MarketAlertsKt.onRightFieldChange(this.draft, rightField);
         case 7:
            int rightPeriod = (Integer) p0;
            return MarketAlertsKt.onRightPeriodChange(this.draft, rightPeriod);
         case 8:
            String rightValue = (String) p0;
            return MarketAlertsKt.onRightValueChange(this.draft, rightValue);
         case 9:
            int rightOffset = (Integer) p0;
            return MarketAlertsKt.onRightOffsetChange(this.draft, rightOffset);
         // Kind 10 and any value outside 0 to 9 land here as a timeframe edit.
         default:
            String timeframe = (String) p0;
            return MarketAlertsKt.onTimeframeChange(this.draft, timeframe);
      }
   }
}
