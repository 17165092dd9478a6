package fun.harshit.studymarkets.ui;

import java.util.List;

/**
 * Two-argument callback that carries every chart-list argument and forwards it unchanged to
 * chartListRestart, followed by the two call arguments.
 */
public final class PlotChartFn implements W1.e_2 {
   public final List list;
   public final String title;
   public final String subtitle;
   public final boolean enabled;
   public final int count;
   public final W1.c_2 onFirst;
   public final W1.a_2 onFirstAction;
   public final W1.c_2 onSecond;
   public final W1.a_2 onSecondAction;
   public final W1.c_2 onThird;
   public final W1.a_2 onThirdAction;
   public final W1.a_2 onFourth;
   public final W1.a_2 onFifth;
   public final W1.a_2 onSixth;
   public final W1.a_2 onSeventh;
   public final W1.c_2 onEighth;
   public final int width;
   public final int height;

   /**
    * Parameters map to fields in order, but function0 lands in onFirstAction and function1 in
    * onFirst, so the numbering does not match the position.
    */
   public PlotChartFn(List list, String str1, String str2, boolean bool, int i, W1.c_2 function1, W1.a_2 function0, W1.c_2 function2, W1.a_2 function3, W1.c_2 function4, W1.a_2 function5, W1.a_2 function6, W1.a_2 function7, W1.a_2 function8, W1.a_2 function9, W1.c_2 function10, int width, int height) {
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
      L.m_2 c = (L.m_2) p0;
      int changed = (Integer) p1;
      int width = this.width;
      int height = this.height;
      // The order must match chartListRestart exactly. There are four c_2 and seven a_2 slots, and
      // swapping two slots of the same type still compiles.
      return PlotUiKt.chartListRestart(this.list, this.title, this.subtitle, this.enabled, this.count, this.onFirst, this.onFirstAction, this.onSecond, this.onSecondAction, this.onThird, this.onThirdAction, this.onFourth, this.onFifth, this.onSixth, this.onSeventh, this.onEighth, width, height, c, changed);
   }
}
