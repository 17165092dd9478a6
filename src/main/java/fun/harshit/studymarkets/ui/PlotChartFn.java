/*
 * Holds every argument of the chart list renderer so that it can be called again later with only a
 * Composer and an int. invoke appends those two call-time values after the eighteen captured ones.
 * The captured list, texts, callbacks and two stored ints are left untouched between calls.
 */
package fun.harshit.studymarkets.ui;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PlotChartFn implements Function2 {
   /**
    * All fields are final and set once, so rendering with different arguments needs a new
    * instance.
    */
   public final List list;
   public final String title;
   public final String subtitle;
   public final boolean enabled;
   public final int count;
   public final Function1 onFirst;
   public final Function0 onFirstAction;
   public final Function1 onSecond;
   public final Function0 onSecondAction;
   public final Function1 onThird;
   public final Function0 onThirdAction;
   public final Function0 onFourth;
   public final Function0 onFifth;
   public final Function0 onSixth;
   public final Function0 onSeventh;
   public final Function1 onEighth;
   /**
    * changed and changed1 are fixed at construction and passed before the Composer, separate from
    * the int that arrives with each call.
    */
   public final int changed;
   public final int changed1;

   /**
    * Parameters map to fields in order.
    */
   public PlotChartFn(List list, String title, String subtitle, boolean enabled, int count, Function1 onFirst, Function0 onFirstAction, Function1 onSecond, Function0 onSecondAction, Function1 onThird, Function0 onThirdAction, Function0 onFourth, Function0 onFifth, Function0 onSixth, Function0 onSeventh, Function1 onEighth, int changed, int changed1) {
      this.list = list;
      this.title = title;
      this.subtitle = subtitle;
      this.enabled = enabled;
      this.count = count;
      this.onFirst = onFirst;
      this.onFirstAction = onFirstAction;
      this.onSecond = onSecond;
      this.onSecondAction = onSecondAction;
      this.onThird = onThird;
      this.onThirdAction = onThirdAction;
      this.onFourth = onFourth;
      this.onFifth = onFifth;
      this.onSixth = onSixth;
      this.onSeventh = onSeventh;
      this.onEighth = onEighth;
      this.changed = changed;
      this.changed1 = changed1;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      // This per-call int goes last, after the Composer. Mixing it up with changed or changed1
      // still compiles, since all three are int.
      int intValue = (Integer) p1;
      // The order must match chartListRestart exactly. There are four Function1 and seven Function0 slots, and
      // swapping two slots of the same type still compiles.
      return PlotUiKt.chartListRestart(this.list, this.title, this.subtitle, this.enabled, this.count, this.onFirst, this.onFirstAction, this.onSecond, this.onSecondAction, this.onThird, this.onThirdAction, this.onFourth, this.onFifth, this.onSixth, this.onSeventh, this.onEighth, changed, changed1, composer, intValue);
   }
}
