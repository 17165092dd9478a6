/*
 * Forwards a three-argument call, together with the captured builder state, to one of two apply
 * functions chosen by kind. Kind 0 expects a RuleSet and any other kind expects a List.
 */
package fun.harshit.studymarkets.ui;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function3;

public final class BacktestRouteFn implements Function3 {
   public final int kind;
   public final MutableState builder;

   public BacktestRouteFn(int kind, MutableState builder) {
      this.kind = kind;
      this.builder = builder;
   }

   @Override
   public final Object invoke(Object p0, Object p1, Object p2) {
      String key = (String) p0;
      // Only the expected type of the second argument differs by kind, so passing a List when kind
      // is 0 fails the RuleSet cast.
      switch (kind) {
         case 0: {
            RuleSet rules = (RuleSet) p1;
            JsonObject json = (JsonObject) p2;
            return BacktestUiKt.applyRuleSet(this.builder, key, rules, json);
         }
         default: {
            List models = (List) p1;
            JsonObject json = (JsonObject) p2;
            return BacktestUiKt.applyRuleList(this.builder, key, models, json);
         }
      }
   }
}
