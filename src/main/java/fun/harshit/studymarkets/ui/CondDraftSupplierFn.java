/*
 * Binds a condition draft and an option label to a no-argument click, which goes to the left-side
 * handler for kind 0 and the right-side handler for any other kind.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;

public final class CondDraftSupplierFn implements Function0 {
   public final int kind;
   public final CondDraft draft;
   public final String label;

   public CondDraftSupplierFn(CondDraft draft, String label, int kind) {
      this.kind = kind;
      this.draft = draft;
      this.label = label;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            return MarketAlertsKt.onLeftOptionClick(this.draft, this.label);
         }
         default: {
            return MarketAlertsKt.onRightOptionClick(this.draft, this.label);
         }
      }
   }
}
