package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import V.x_2;
import L.g0_2;
import L.j0;
import W1.a_2;
import h2.v_2;

/**
 * Captures eighteen values shared by five backtest tab actions and forwards all of them, in
 * constructor order, to the action chosen by kind.
 */
public final class StrategyScreenThunk implements a_2 {
	public final x_2 firstHolder;
	public final x_2 secondHolder;
	public final v_2 runner;
	public final j0 state1;
	public final j0 state2;
	public final j0 state3;
	public final j0 state4;
	public final j0 state5;
	public final j0 state6;
	public final j0 state7;
	public final j0 state8;
	public final MarketsStore store;
	public final j0 state9;
	public final j0 state10;
	public final j0 state11;
	public final g0_2 handle;
	public final j0 state12;
	public final j0 state13;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * Argument order matters here. states 1 to 13 are all j0, so swapping two of them compiles and
	 * runs without error but hands each target the wrong state.
	 */
	public StrategyScreenThunk(x_2 firstHolder, x_2 secondHolder, v_2 runner, j0 state1, j0 state2, j0 state3, j0 state4, j0 state5, j0 state6, j0 state7, j0 state8, MarketsStore store, j0 state9, j0 state10, j0 state11, g0_2 handle, j0 state12, j0 state13, int kind) {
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
		// other value, such as 4, runs onBacktestAction.
		switch (this.kind) {
			case 1: {
				x_2 firstHolder = this.firstHolder;
				x_2 secondHolder = this.secondHolder;
				// All five calls take the same parameter list. Adding or reordering a captured
				// value means updating every target and this constructor together.
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$5.onSetupRun(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 2: {
				x_2 firstHolder = this.firstHolder;
				x_2 secondHolder = this.secondHolder;
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$8.onSetupApply(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 3: {
				x_2 firstHolder = this.firstHolder;
				x_2 secondHolder = this.secondHolder;
				return BacktestUiKt$BacktestTab$setupBlock$1$2$2.onSetupConfirm(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			case 0: {
				x_2 firstHolder = this.firstHolder;
				x_2 secondHolder = this.secondHolder;
				return BacktestUiKt$BacktestTab$resultBlock$1$1.onResultAction(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
			default: {
				x_2 firstHolder = this.firstHolder;
				x_2 secondHolder = this.secondHolder;
				return BacktestUiKt.onBacktestAction(firstHolder, secondHolder, this.runner, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.store, this.state9, this.state10, this.state11, this.handle, this.state12, this.state13);
			}
		}
	}
}
