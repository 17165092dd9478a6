package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/**
 * Three-argument callback that holds every value the backtest run needs. Kind 0 runs with a
 * RuleSet; any other kind runs with a List of models.
 */
public final class BacktestRunFn implements Function3 {
  public final int kind;
  public final MutableState stateA;
  public final MutableState stateB;
  public final CoroutineScope cache;
  public final MutableState stateC;
  public final MutableState stateD;
  public final MutableState stateE;
  public final MutableState stateF;
  public final MutableState stateG;
  public final MarketsStore marketsStore;
  public final MutableState stateH;
  public final MutableState stateI;
  public final MutableState stateJ;
  public final MutableIntState scope;

  /**
   * Kind is the last parameter here but the first field set. stateA to stateJ follow the parameter
   * order, so reordering parameters means rechecking each matching field.
   */
  public BacktestRunFn(MutableState backtestBusy, MutableState backtestError, CoroutineScope cache, MutableState threads, MutableState rules, MutableState config, MutableState visibility, MutableState capital, MarketsStore store, MutableState maxHist, MutableState histGap, MutableState nameText, MutableIntState scope, int kind) {
    this.kind = kind;
    this.stateA = backtestBusy;
    this.stateB = backtestError;
    this.cache = cache;
    this.stateC = threads;
    this.stateD = rules;
    this.stateE = config;
    this.stateF = visibility;
    this.stateG = capital;
    this.marketsStore = store;
    this.stateH = maxHist;
    this.stateI = histGap;
    this.stateJ = nameText;
    this.scope = scope;
  }

  @Override
  public final Object invoke(Object p0, Object p1, Object p2) {
    int kind = this.kind;
    String key = (String) p0;
    switch (kind) {
      case 0: {
        RuleSet r = (RuleSet) p1;
        JsonObject rules = (JsonObject) p2;
        // Both branches pass the captured values in the same order. Only the type of the second
        // argument differs.
        return BacktestUiKt.runBacktestWithRuleSet(stateA, stateB, cache, stateC, stateD, stateE, stateF, stateG, marketsStore, stateH, stateI, stateJ, scope, key, r, rules);
      }
      default: {
        List models = (List) p1;
        JsonObject rules = (JsonObject) p2;
        return BacktestUiKt.runBacktestWithModels(stateA, stateB, cache, stateC, stateD, stateE, stateF, stateG, marketsStore, stateH, stateI, stateJ, scope, key, models, rules);
      }
    }
  }
}
