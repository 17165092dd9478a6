package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;
import fun.harshit.studymarkets.data.PPanel;

/**
 * Two-argument callback over one panel. Kind 0 re-runs the card and any other kind re-runs the
 * body, both with the same panel, data, scale, two actions and index.
 */
public final class PlotPanelFn implements W1.e_2 {
   public final int kind;
   public final PPanel panel;
   public final PData data;
   public final float scale;
   /**
    * first and second are only passed on and are never invoked here.
    */
   public final W1.a_2 first;
   public final W1.a_2 second;
   public final int index;

   public PlotPanelFn(PPanel panel, PData data, float scale, W1.a_2 first, W1.a_2 second, int index, int kind) {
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
      L.m_2 c = (L.m_2) p0;
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            W1.a_2 second = this.second;
            int index = this.index;
            return PlotUiKt.panelCardRestart(panel, data, scale, first, second, index, c, changed);
         }
         default: {
            W1.a_2 second = this.second;
            int index = this.index;
            return PlotUiKt.panelBodyRestart(panel, data, scale, first, second, index, c, changed);
         }
      }
   }
}
