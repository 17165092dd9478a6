package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PLogs;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback. Kind 0 re-runs the logs body and any other kind re-runs the header, both
 * with the same logs and flags.
 */
public final class PlotLogsFn implements Function2 {
   public final int kind;
   public final PLogs logs;
   public final int flags;

   public PlotLogsFn(PLogs logs, int flags, int kind) {
      this.kind = kind;
      this.logs = logs;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      // Unboxing throws NullPointerException if the second argument is null.
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            return PlotUiKt.logsBodyRestart(logs, flags, composer, changed);
         }
         default: {
            return PlotUiKt.logsHeaderRestart(logs, flags, composer, changed);
         }
      }
   }
}
