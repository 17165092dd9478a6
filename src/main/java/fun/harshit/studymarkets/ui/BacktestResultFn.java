/*
 * Routes a two-argument call to the summary renderer for kind 0 or the trades renderer for any
 * other kind, always with the same captured result and index.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class BacktestResultFn implements Function2 {
   public final int kind;
   public final BtResult result;
   public final int index;

   public BacktestResultFn(BtResult result, int index, int kind) {
      this.kind = kind;
      this.result = result;
      this.index = index;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      // A null second argument throws NullPointerException when unboxed, and a non-Integer throws
      // ClassCastException.
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            return BacktestUiKt.resultSummaryRestart(result, index, composer, changed);
         }
         default: {
            return BacktestUiKt.resultTradesRestart(result, index, composer, changed);
         }
      }
   }
}
