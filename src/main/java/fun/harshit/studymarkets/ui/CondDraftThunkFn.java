/*
 * Turns the captured condition draft into a no-argument action: kind 0 confirms, kind 1 dismisses
 * the editor, and any other kind opens it.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;

public final class CondDraftThunkFn implements Function0 {
   public final int kind;
   public final CondDraft draft;

   public CondDraftThunkFn(CondDraft draft, int kind) {
      this.kind = kind;
      this.draft = draft;
   }

   @Override
   public final Object invoke() {
      // Any kind above 2, and any negative kind, also opens the editor.
      switch (kind) {
         case 0: {
            return MarketAlertsKt.onConfirm(this.draft);
         }
         case 1: {
            return MarketAlertsKt.onCondEditorDismiss(this.draft);
         }
         default: {
            return MarketAlertsKt.openCondEditor(this.draft);
         }
      }
   }
}
