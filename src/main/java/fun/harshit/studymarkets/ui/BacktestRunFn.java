package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

/**
 * Three-argument callback that holds every value the backtest run needs. Kind 0 runs with a
 * RuleSet; any other kind runs with a List of models.
 */
public final class BacktestRunFn implements W1.f_2 {
  public final int kind;
  public final L.j0 stateA;
  public final L.j0 stateB;
  public final m2.c_2 cache;
  public final L.j0 stateC;
  public final L.j0 stateD;
  public final L.j0 stateE;
  public final L.j0 stateF;
  public final L.j0 stateG;
  public final MarketsStore marketsStore;
  public final L.j0 stateH;
  public final L.j0 stateI;
  public final L.j0 stateJ;
  public final L.g0_2 scope;

  /**
   * Kind is the last parameter here but the first field set. stateA to stateJ follow the parameter
   * order, so reordering parameters means rechecking each matching field.
   */
  public BacktestRunFn(L.j0 backtestBusy, L.j0 backtestError, m2.c_2 cache, L.j0 threads, L.j0 rules, L.j0 config, L.j0 visibility, L.j0 capital, MarketsStore store, L.j0 maxHist, L.j0 histGap, L.j0 nameText, L.g0_2 scope, int kind) {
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
