/*
 * Forwards a callback's single argument, together with the captured MutableState, to a handler in
 * BacktestUiKt, ChartControlsKt, MarketAlertsKt, MarketBoardsKt, MarketExtrasKt, MarketsKt or
 * PlotUiKt, and returns its result. Most kinds cast the argument to String. Kind 13 unboxes a
 * Boolean and kind 26 casts to Integer. Kind 29, and any kind outside 0 to 28, goes to
 * onJsonChange. Because the state and the kind are both fixed at construction, each instance
 * always updates one state through one handler.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/**
 * Thirty change handlers that share one captured MutableState. kind picks the handler, and the handler
 * determines which argument type is expected.
 */
public final class StringSwitchUnary implements Function1 {
	public final MutableState state;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * kind comes before state. The same MutableState type is accepted for every kind, so pairing a
	 * kind with the wrong screen's state is not caught.
	 */
	public StringSwitchUnary(int kind, MutableState state) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public final Object invoke(Object value) {
		switch (this.kind) {
			case 0: {
				return BacktestUiKt.onResultText(this.state, (String) value);
			}
			case 1: {
				return BacktestUiKt.onSetupSymbolChange(this.state, (String) value);
			}
			case 2: {
				return BacktestUiKt.onSetupIntervalChange(this.state, (String) value);
			}
			case 3: {
				return BacktestUiKt.onSetupCapitalChange(this.state, (String) value);
			}
			case 4: {
				return BacktestUiKt.onSetupFeeChange(this.state, (String) value);
			}
			case 5: {
				return BacktestUiKt.onTakeProfitChange(this.state, (String) value);
			}
			case 6: {
				return BacktestUiKt.onStopLossChange(this.state, (String) value);
			}
			case 7: {
				return BacktestUiKt.onMaxBarsChange(this.state, (String) value);
			}
			case 8: {
				return ChartControlsKt.onSymbolQueryChange(this.state, (String) value);
			}
			case 9: {
				return MarketAlertsKt.onIndChooserQueryChange(this.state, (String) value);
			}
			case 10: {
				return MarketAlertsKt.onAlertSymbolChange(this.state, (String) value);
			}
			case 11: {
				return MarketAlertsKt.onAlertNoteChange(this.state, (String) value);
			}
			case 12: {
				return MarketAlertsKt.onAlertLevelChange(this.state, (String) value);
			}
			case 13: {
				// Unboxing makes a null argument throw NullPointerException for this kind only.
				// The String casts in the other cases let null through.
				boolean booleanValue = (Boolean) value;
				return MarketAlertsKt.onUseConditionChange(this.state, booleanValue);
			}
			case 14: {
				return MarketBoardsKt.selectCryptoView(this.state, (String) value);
			}
			case 15: {
				return MarketBoardsKt.onHoldingSymbolChange(this.state, (String) value);
			}
			case 16: {
				return MarketBoardsKt.onHoldingPriceChange(this.state, (String) value);
			}
			case 17: {
				return MarketBoardsKt.onHoldingQtyChange(this.state, (String) value);
			}
			case 18: {
				return MarketBoardsKt.onHoldingFeesChange(this.state, (String) value);
			}
			case 19: {
				return MarketBoardsKt.onWatchlistQueryChange(this.state, (String) value);
			}
			case 20: {
				return MarketExtrasKt.onRiskPctChange(this.state, (String) value);
			}
			case 21: {
				return MarketExtrasKt.onAccountSizeChange(this.state, (String) value);
			}
			case 22: {
				return MarketExtrasKt.onStopPriceChange(this.state, (String) value);
			}
			case 23: {
				return MarketExtrasKt.onEntryPriceChange(this.state, (String) value);
			}
			case 24: {
				return MarketExtrasKt.onTargetPriceChange(this.state, (String) value);
			}
			case 25: {
				return MarketsKt.onLevelTextChange(this.state, (String) value);
			}
			case 26: {
				// The Integer stays boxed, so a null argument reaches onCrosshairIndexChange
				// unchanged, unlike the Boolean in kind 13.
				return MarketsKt.onCrosshairIndexChange(this.state, (Integer) value);
			}
			case 27: {
				return MarketsKt.onIndicatorColorChange(this.state, (String) value);
			}
			case 28: {
				return MarketsKt.onIndicatorTitleChange(this.state, (String) value);
			}
			// An out-of-range kind such as 30 or -1 also lands here. The String cast then throws
			// ClassCastException if the argument is not a String.
			default: {
				return PlotUiKt.onJsonChange(this.state, (String) value);
			}
		}
	}
}
