package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;
import fun.harshit.studymarkets.data.PPanel;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback over one panel. Kind 0 re-runs the card and any other kind re-runs the
 * body, both with the same panel, data, scale, two actions and flags.
 */
public final class PlotPanelFn implements Function2 {
   public final int kind;
   public final PPanel panel;
   public final PData data;
   public final float scale;
   /**
    * onOpen and onEdit are only passed on and are never invoked here.
    */
   public final Function0 onOpen;
   public final Function0 onEdit;
   public final int flags;

   public PlotPanelFn(PPanel panel, PData data, float scale, Function0 onOpen, Function0 onEdit, int flags, int kind) {
      this.kind = kind;
      this.panel = panel;
      this.data = data;
      this.scale = scale;
      this.onOpen = onOpen;
      this.onEdit = onEdit;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            return PlotUiKt.panelCardRestart(panel, data, scale, onOpen, onEdit, flags, composer, changed);
         }
         default: {
            return PlotUiKt.panelBodyRestart(panel, data, scale, onOpen, onEdit, flags, composer, changed);
         }
      }
   }
}
