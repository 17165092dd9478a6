package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PTable;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback over one table. Kind 0 re-runs the grid, 1 the header, 2 the card and any
 * other kind the rows, all with the same table, name and flags.
 */
public final class PlotTableFn implements Function2 {
   public final int kind;
   public final PTable table;
   public final String name;
   public final int flags;

   public PlotTableFn(PTable table, String name, int flags, int kind) {
      this.kind = kind;
      this.table = table;
      this.name = name;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      // The casts run before the switch, so a wrong argument type fails for every kind.
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            return PlotUiKt.tableGridRestart(table, name, flags, composer, changed);
         }
         case 1: {
            return PlotUiKt.tableHeaderRestart(table, name, flags, composer, changed);
         }
         case 2: {
            return PlotUiKt.tableCardRestart(table, name, flags, composer, changed);
         }
         default: {
            return PlotUiKt.tableRowsRestart(table, name, flags, composer, changed);
         }
      }
   }
}
