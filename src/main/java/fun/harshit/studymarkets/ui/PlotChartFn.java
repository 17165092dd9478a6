package fun.harshit.studymarkets.ui;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback that carries every chart-list argument and forwards it unchanged to
 * chartListRestart, followed by the two call arguments.
 */
public final class PlotChartFn implements Function2 {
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
   public final int width;
   public final int height;

   /**
    * Parameters map to fields in order, but function0 lands in onFirstAction and function1 in
    * onFirst, so the numbering does not match the position.
    */
   public PlotChartFn(List list, String str1, String str2, boolean bool, int i, Function1 function1, Function0 function0, Function1 function2, Function0 function3, Function1 function4, Function0 function5, Function0 function6, Function0 function7, Function0 function8, Function0 function9, Function1 function10, int width, int height) {
      this.list = list;
      this.title = str1;
      this.subtitle = str2;
      this.enabled = bool;
      this.count = i;
      this.onFirst = function1;
      this.onFirstAction = function0;
      this.onSecond = function2;
      this.onSecondAction = function3;
      this.onThird = function4;
      this.onThirdAction = function5;
      this.onFourth = function6;
      this.onFifth = function7;
      this.onSixth = function8;
      this.onSeventh = function9;
      this.onEighth = function10;
      this.width = width;
      this.height = height;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer c = (Composer) p0;
      int changed = (Integer) p1;
      int width = this.width;
      int height = this.height;
      // The order must match chartListRestart exactly. There are four Function1 and seven Function0 slots, and
      // swapping two slots of the same type still compiles.
      return PlotUiKt.chartListRestart(this.list, this.title, this.subtitle, this.enabled, this.count, this.onFirst, this.onFirstAction, this.onSecond, this.onSecondAction, this.onThird, this.onThirdAction, this.onFourth, this.onFifth, this.onSixth, this.onSeventh, this.onEighth, width, height, c, changed);
   }
}
