package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import L.j0;
import W1.a_2;

/**
 * Both kinds receive the same store and state. Kind 0 runs onCompareAction and any other kind runs
 * onCompareRefresh.
 */
public final class FundingThunk implements a_2 {
	public final MarketsStore store;
	public final j0 state;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public FundingThunk(MarketsStore store, j0 state, int kind) {
		this.kind = kind;
		this.store = store;
		this.state = state;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return PlotUiKt$FundingCompare$3.onCompareAction(this.store, this.state);
			}
			default: {
				return PlotUiKt$FundingCompare$3$2.onCompareRefresh(this.store, this.state);
			}
		}
	}
}
