/*
 * Zero-argument callback that captures the whole backtest setup state and passes one fixed
 * eighteen-argument list to a BacktestUiKt target chosen by kind: 0 saveResult, 1 onSetupRun, 2
 * onSetupApply, 3 runCompared. The captured state is the entry and exit lists, a coroutine scope,
 * a MarketsStore and fourteen state holders. Every target receives the same values in the same
 * order, so adding or moving a captured value means changing the constructor, the fields and all
 * five calls together. All fields are final, so an instance always calls its target with the
 * states it was built with.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class StrategyScreenThunk implements Function0 {
	public final SnapshotStateList entry;
	public final SnapshotStateList exit;
	/**
	 * The scope is only passed through to the target; this class launches nothing on it itself.
	 */
	public final CoroutineScope scope;
	public final MutableState busy;
	public final MutableState error;
	public final MutableState result;
	public final MutableState symbol;
	public final MutableState interval;
	public final MutableState capital;
	public final MutableState fee;
	public final MutableState stop;
	/**
	 * store sits between stop and take, both in the constructor and in every call. The targets
	 * receive it at that position, not grouped with the other non-state values.
	 */
	public final MarketsStore store;
	public final MutableState take;
	public final MutableState maxBars;
	public final MutableState strategy;
	/**
	 * runs is the only MutableIntState, so it is the one state the compiler can tell apart from
	 * the thirteen MutableState fields.
	 */
	public final MutableIntState runs;
	public final MutableState params;
	public final MutableState name;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * Argument order matters here. The thirteen states are all MutableState, so swapping two of them compiles and
	 * runs without error but hands each target the wrong state.
	 */
	public StrategyScreenThunk(SnapshotStateList entry, SnapshotStateList exit, CoroutineScope scope, MutableState busy, MutableState error, MutableState result, MutableState symbol, MutableState interval, MutableState capital, MutableState fee, MutableState stop, MarketsStore store, MutableState take, MutableState maxBars, MutableState strategy, MutableIntState runs, MutableState params, MutableState name, int kind) {
		// kind is read only in invoke(). Any int is accepted here, because values outside 0 to 3
		// are not rejected and fall through to the default case.
		this.kind = kind;
		this.entry = entry;
		this.exit = exit;
		this.scope = scope;
		this.busy = busy;
		this.error = error;
		this.result = result;
		this.symbol = symbol;
		this.interval = interval;
		this.capital = capital;
		this.fee = fee;
		this.stop = stop;
		this.store = store;
		this.take = take;
		this.maxBars = maxBars;
		this.strategy = strategy;
		this.runs = runs;
		this.params = params;
		this.name = name;
	}

	@Override
	public final Object invoke() {
		// Case order in this switch has no effect. Kinds 0 to 3 have their own case, and every
		// other value, such as 4, runs resetSetup.
		switch (this.kind) {
			case 1: {
				// entry and exit are written without this., but they name the same final fields,
				// so every case passes identical values.
				return BacktestUiKt.onSetupRun(entry, exit, this.scope, this.busy, this.error, this.result, this.symbol, this.interval, this.capital, this.fee, this.stop, this.store, this.take, this.maxBars, this.strategy, this.runs, this.params, this.name);
			}
			case 2: {
				return BacktestUiKt.onSetupApply(entry, exit, this.scope, this.busy, this.error, this.result, this.symbol, this.interval, this.capital, this.fee, this.stop, this.store, this.take, this.maxBars, this.strategy, this.runs, this.params, this.name);
			}
			case 3: {
				return BacktestUiKt.runCompared(entry, exit, this.scope, this.busy, this.error, this.result, this.symbol, this.interval, this.capital, this.fee, this.stop, this.store, this.take, this.maxBars, this.strategy, this.runs, this.params, this.name);
			}
			case 0: {
				return BacktestUiKt.saveResult(entry, exit, this.scope, this.busy, this.error, this.result, this.symbol, this.interval, this.capital, this.fee, this.stop, this.store, this.take, this.maxBars, this.strategy, this.runs, this.params, this.name);
			}
			default: {
				return BacktestUiKt.resetSetup(entry, exit, this.scope, this.busy, this.error, this.result, this.symbol, this.interval, this.capital, this.fee, this.stop, this.store, this.take, this.maxBars, this.strategy, this.runs, this.params, this.name);
			}
		}
	}
}
