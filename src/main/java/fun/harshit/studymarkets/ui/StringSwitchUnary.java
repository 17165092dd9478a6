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
	 * kind comes before state in this constructor, the reverse of most other constructors in this
	 * package.
	 */
	public StringSwitchUnary(int kind, MutableState state) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public final Object invoke(Object value) {
		// Most kinds cast the argument to String, which lets a null argument through to the
		// handler.
		switch (this.kind) {
			case 0: {
				return BacktestUiKt$BacktestTab$resultBlock$1$1.onResultText(this.state, (String) value);
			}
			case 1: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onFirstFieldChange(this.state, (String) value);
			}
			case 2: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onSecondFieldChange(this.state, (String) value);
			}
			case 3: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onThirdFieldChange(this.state, (String) value);
			}
			case 4: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onFourthFieldChange(this.state, (String) value);
			}
			case 5: {
				// Kind numbers do not follow field order: kind 5 is the second field and kind 6
				// the first. Similar swaps appear in kinds 10 to 12, 15 to 18 and 20 to 24.
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.onSecondFieldChange(this.state, (String) value);
			}
			case 6: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.onFirstFieldChange(this.state, (String) value);
			}
			case 7: {
				return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.onThirdFieldChange(this.state, (String) value);
			}
			case 8: {
				return ChartControlsKt$SymbolPickerSheet$1.onQueryChange(this.state, (String) value);
			}
			case 9: {
				return MarketAlertsKt$IndChooser$1$2.onQueryChange(this.state, (String) value);
			}
			case 10: {
				return MarketAlertsKt$MarketAlertsDialog$5.onThirdFieldChange(this.state, (String) value);
			}
			case 11: {
				return MarketAlertsKt$MarketAlertsDialog$5.onSecondFieldChange(this.state, (String) value);
			}
			case 12: {
				return MarketAlertsKt$MarketAlertsDialog$5.onFirstFieldChange(this.state, (String) value);
			}
			case 13: {
				// Kind 13 expects a Boolean and unboxes it, so a null argument throws
				// NullPointerException.
				boolean booleanValue = (Boolean) value;
				return MarketAlertsKt$MarketAlertsDialog$5.onToggleChange(this.state, booleanValue);
			}
			case 14: {
				return MarketBoardsKt$CryptoPanel$2$3.onQueryChange(this.state, (String) value);
			}
			case 15: {
				return MarketBoardsKt$PortfolioPanel$5.onFirstFieldChange(this.state, (String) value);
			}
			case 16: {
				return MarketBoardsKt$PortfolioPanel$5.onThirdFieldChange(this.state, (String) value);
			}
			case 17: {
				return MarketBoardsKt$PortfolioPanel$5.onSecondFieldChange(this.state, (String) value);
			}
			case 18: {
				return MarketBoardsKt$PortfolioPanel$5.onFourthFieldChange(this.state, (String) value);
			}
			case 19: {
				return MarketBoardsKt$WatchlistPanel$3.onQueryChange(this.state, (String) value);
			}
			case 20: {
				return MarketExtrasKt$TradeCalcCard$1.onSecondFieldChange(this.state, (String) value);
			}
			case 21: {
				return MarketExtrasKt$TradeCalcCard$1.onFirstFieldChange(this.state, (String) value);
			}
			case 22: {
				return MarketExtrasKt$TradeCalcCard$1.onFourthFieldChange(this.state, (String) value);
			}
			case 23: {
				return MarketExtrasKt$TradeCalcCard$1.onThirdFieldChange(this.state, (String) value);
			}
			case 24: {
				return MarketExtrasKt$TradeCalcCard$1.onFifthFieldChange(this.state, (String) value);
			}
			case 25: {
				return MarketsKt$ChartPanel$14.onQueryChange(this.state, (String) value);
			}
			case 26: {
				// Kind 26 expects an Integer, not a String.
				return MarketsKt$ChartPanel$4$8.onIndexChange(this.state, (Integer) value);
			}
			case 27: {
				return MarketsKt$IndicatorManager$2$1.onFirstFieldChange(this.state, (String) value);
			}
			case 28: {
				return MarketsKt$IndicatorManager$2$1.onSecondFieldChange(this.state, (String) value);
			}
			// Reached for kind 29 and for any value outside 0 to 28.
			default: {
				return PlotUiKt.onJsonChange(this.state, (String) value);
			}
		}
	}
}
