/*
 * Zero-argument callback that holds one BacktestBarState and passes it to onBarUpdate when kind is
 * 0, or to onBarRefresh for any other kind, returning that call's result.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function0;

public final class BacktestBarThunk implements Function0 {
	public final BacktestBarState state;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public BacktestBarThunk(BacktestBarState state, int kind) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return BacktestUiKt.onBarUpdate(this.state);
			}
			default: {
				return BacktestUiKt.onBarRefresh(this.state);
			}
		}
	}
}
