/*
 * Zero-argument callback that captures a MarketsStore and one MutableState. Kind 0 hands both to
 * onCompareAction and any other kind hands them to onCompareRefresh, returning that call's result.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class FundingThunk implements Function0 {
	public final MarketsStore store;
	public final MutableState state;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * kind is the last parameter. Any int other than 0 selects onCompareRefresh, so a mistyped
	 * kind fails silently rather than throwing.
	 */
	public FundingThunk(MarketsStore store, MutableState state, int kind) {
		this.kind = kind;
		this.store = store;
		this.state = state;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return PlotUiKt.onCompareAction(this.store, this.state);
			}
			default: {
				return PlotUiKt.onCompareRefresh(this.store, this.state);
			}
		}
	}
}
