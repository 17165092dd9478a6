package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;
import fun.harshit.studymarkets.data.PPanel;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback over one panel. Kind 0 re-runs the card and any other kind re-runs the
 * body, both with the same panel, data, scale, two actions and index.
 */
public final class PlotPanelFn implements Function2 {
   public final int kind;
   public final PPanel panel;
   public final PData data;
   public final float scale;
   /**
    * first and second are only passed on and are never invoked here.
    */
   public final Function0 first;
   public final Function0 second;
   public final int index;

   public PlotPanelFn(PPanel panel, PData data, float scale, Function0 first, Function0 second, int index, int kind) {
      this.kind = kind;
      this.panel = panel;
      this.data = data;
      this.scale = scale;
      this.first = first;
      this.second = second;
      this.index = index;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      int kind = this.kind;
      Composer c = (Composer) p0;
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            Function0 second = this.second;
            int index = this.index;
            return PlotUiKt.panelCardRestart(panel, data, scale, first, second, index, c, changed);
         }
         default: {
            Function0 second = this.second;
            int index = this.index;
            return PlotUiKt.panelBodyRestart(panel, data, scale, first, second, index, c, changed);
         }
      }
   }
}
