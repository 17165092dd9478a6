/*
 * Starts a backtest from a three-argument call, choosing by kind between a RuleSet entry point
 * (kind 0) and a List of models (any other kind). Both entry points receive the same thirteen
 * captured values, so the two paths share the form state, store, coroutine scope and run counter.
 * The fields hold the state objects themselves, not their values, so nothing here takes a snapshot
 * of the form when the instance is built.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class BacktestRunFn implements Function3 {
  /**
   * Chooses the entry point in invoke: 0 for the RuleSet path and anything else for the model-list
   * path.
   */
  public final int kind;
  public final MutableState busy;
  public final MutableState error;
  public final CoroutineScope coroutineScope;
  public final MutableState result;
  public final MutableState symbol;
  public final MutableState interval;
  public final MutableState capital;
  public final MutableState fee;
  public final MarketsStore store;
  public final MutableState stop;
  public final MutableState take;
  public final MutableState maxBars;
  public final MutableIntState runs;

  /**
   * Kind is the last parameter here but the first field set. busy to maxBars follow the parameter
   * order, so reordering parameters means rechecking each matching field.
   */
  public BacktestRunFn(MutableState busy, MutableState error, CoroutineScope coroutineScope, MutableState result, MutableState symbol, MutableState interval, MutableState capital, MutableState fee, MarketsStore store, MutableState stop, MutableState take, MutableState maxBars, MutableIntState runs, int kind) {
    this.kind = kind;
    this.busy = busy;
    this.error = error;
    this.coroutineScope = coroutineScope;
    this.result = result;
    this.symbol = symbol;
    this.interval = interval;
    this.capital = capital;
    this.fee = fee;
    this.store = store;
    this.stop = stop;
    this.take = take;
    this.maxBars = maxBars;
    this.runs = runs;
  }

  @Override
  public final Object invoke(Object p0, Object p1, Object p2) {
    String key = (String) p0;
    // Both calls pass the captured values in the same order, followed by the key and the two cast
    // arguments. A new captured value must be added to both calls in the same position.
    switch (kind) {
      case 0: {
        RuleSet rules = (RuleSet) p1;
        JsonObject json = (JsonObject) p2;
        return BacktestUiKt.runBacktestWithRuleSet(busy, error, coroutineScope, result, symbol, interval, capital, fee, store, stop, take, maxBars, runs, key, rules, json);
      }
      default: {
        List models = (List) p1;
        JsonObject json = (JsonObject) p2;
        return BacktestUiKt.runBacktestWithModels(busy, error, coroutineScope, result, symbol, interval, capital, fee, store, stop, take, maxBars, runs, key, models, json);
      }
    }
  }
}
