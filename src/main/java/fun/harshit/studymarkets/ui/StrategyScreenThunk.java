package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

/**
 * Captures eighteen values shared by five backtest tab actions and forwards all of them, in
 * constructor order, to the action chosen by kind.
 */
public final class StrategyScreenThunk implements Function0 {
	public final SnapshotStateList firstHolder;
	public final SnapshotStateList secondHolder;
	public final CoroutineScope runner;
	public final MutableState state1;
	public final MutableState state2;
	public final MutableState state3;
	public final MutableState state4;
	public final MutableState state5;
	public final MutableState state6;
	public final MutableState state7;
	public final MutableState state8;
	public final MarketsStore store;
	public final MutableState state9;
	public final MutableState state10;
	public final MutableState state11;
	public final MutableIntState handle;
	public final MutableState state12;
	public final MutableState state13;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * Argument order matters here. states 1 to 13 are all MutableState, so swapping two of them compiles and
	 * runs without error but hands each target the wrong state.
	 */
	public StrategyScreenThunk(SnapshotStateList firstHolder, SnapshotStateList secondHolder, CoroutineScope runner, MutableState state1, MutableState state2, MutableState state3, MutableState state4, MutableState state5, MutableState state6, MutableState state7, MutableState state8, MarketsStore store, MutableState state9, MutableState state10, MutableState state11, MutableIntState handle, MutableState state12, MutableState state13, int kind) {
		this.kind = kind;
		this.firstHolder = firstHolder;
		this.secondHolder = secondHolder;
		this.runner = runner;
		this.state1 = state1;
		this.state2 = state2;
		this.state3 = state3;
		this.state4 = state4;
		this.state5 = state5;
		this.state6 = state6;
		this.state7 = state7;
		this.state8 = state8;
		this.store = store;
		this.state9 = state9;
		this.state10 = state10;
		this.state11 = state11;
		this.handle = handle;
		this.state12 = state12;
		this.state13 = state13;
	}

	@Override
	public final Object invoke() {
		// Case order in this switch has no effect. Kinds 0 to 3 have their own case, and every
		// other value, such as 4, runs resetSetup.
		switch (this.kind) {
			case 1: {
				SnapshotStateList firstHolder = this.firstHolder;
				SnapshotStateList secondHolder = this.secondHolder;
				// All five calls take the same parameter list. Adding or reordering a captured
				// value means updating every target and this constructor together.
				return BacktestUiKt.onSetupRun(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 2: {
				SnapshotStateList firstHolder = this.firstHolder;
				SnapshotStateList secondHolder = this.secondHolder;
				return BacktestUiKt.onSetupApply(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 3: {
				SnapshotStateList firstHolder = this.firstHolder;
				SnapshotStateList secondHolder = this.secondHolder;
				return BacktestUiKt.runCompared(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 0: {
				SnapshotStateList firstHolder = this.firstHolder;
				SnapshotStateList secondHolder = this.secondHolder;
				return BacktestUiKt.saveResult(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			default: {
				SnapshotStateList firstHolder = this.firstHolder;
				SnapshotStateList secondHolder = this.secondHolder;
				return BacktestUiKt.resetSetup(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
		}
	}
}
