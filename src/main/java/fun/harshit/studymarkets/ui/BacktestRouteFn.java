package fun.harshit.studymarkets.ui;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function3;

/**
 * Three-argument callback whose kind picks the target. Kind 0 passes a RuleSet; any other kind
 * passes a List. Both pass the same key and JsonObject.
 */
public final class BacktestRouteFn implements Function3 {
   public final int kind;
   public final MutableState state;

   public BacktestRouteFn(int kind, MutableState state) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke(Object p0, Object p1, Object p2) {
      int kind = this.kind;
      // The key is cast before the switch, so a first argument that is not a String throws
      // ClassCastException for every kind.
      String key = (String) p0;
      switch (kind) {
         case 0: {
            RuleSet r = (RuleSet) p1;
            JsonObject cond = (JsonObject) p2;
            return BacktestUiKt.applyRuleSet(this.state, key, r, cond);
         }
         default: {
            List t = (List) p1;
            JsonObject cond = (JsonObject) p2;
            return BacktestUiKt.applyRuleList(this.state, key, t, cond);
         }
      }
   }
}
