package fun.harshit.studymarkets.ui;

import android.content.Context;

import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.PDash;
import fun.harshit.studymarkets.data.PDs;
import fun.harshit.studymarkets.data.PPanel;
import fun.harshit.studymarkets.data.PaperLeg;
import fun.harshit.studymarkets.data.PaperStrategy;
import fun.harshit.studymarkets.data.PaperTrade;
import fun.harshit.studymarkets.data.SrvInd;

import J1.k_2;
import J1.s_2;
import L.f0_2;
import L.g0_2;
import L.j0;
import V.x_2;
import W1.a_2;
import W1.c_2;
import W1.e_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds two captured values and, when invoked, passes them to one of twenty-one targets chosen by
 * kind. Each kind expects its own pair of types in first and second.
 */
public final class DispatchThunk implements a_2 {
	public final Object first;
	public final Object second;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * Nothing is checked here. A pair that does not match the kind fails with ClassCastException
	 * only when invoke() runs.
	 */
	public DispatchThunk(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke() {
		// Kinds 0 to 19 each have their own case. Every other value, including negatives, reaches
		// the default branch.
		switch (this.kind) {
			case 0: {
				CondDraft condDraft = (CondDraft) this.first;
				List list = (List) this.second;
				return MarketAlertsKt$CondEditor$1$1$3$1$10.onDraftClick(condDraft, list);
			}
			case 1: {
				e_2 callback = (e_2) this.first;
				k_2 item = (k_2) this.second;
				return MarketBoardsKt$WatchlistPanel$3.onItemClick(callback, item);
			}
			case 2: {
				e_2 callback = (e_2) this.first;
				Macro macro = (Macro) this.second;
				return MarketExtrasKt$MacroStrip$2$1.onMacroClick(callback, macro);
			}
			case 3: {
				j0 state = (j0) this.first;
				g0_2 handle = (g0_2) this.second;
				return MarketsKt$ChartPanel$4.onChartAction(state, handle);
			}
			case 4: {
				Context context = (Context) this.first;
				j0 state = (j0) this.second;
				return PlotUiKt$JsonSheet$1.onSheetAction(context, state);
			}
			case 5: {
				PPanel pPanel = (PPanel) this.first;
				j0 state = (j0) this.second;
				return PlotUiKt$PlotHome$2$1$renderPanel$1.onPanelAction(pPanel, state);
			}
			case 6: {
				c_2 callback = (c_2) this.first;
				PDash pDash = (PDash) this.second;
				return PlotUiKt$PlotToolbar$1.onDashClick(callback, pDash);
			}
			case 7: {
				c_2 callback = (c_2) this.first;
				PDs pDs = (PDs) this.second;
				return PlotUiKt$SourcesSheet$2$1$1$1$1$2.onSourceClick(callback, pDs);
			}
			case 8: {
				j0 state = (j0) this.first;
				c_2 callback = (c_2) this.second;
				return RuleBuilderKt$OperandPicker$1$2.onPickerAction(state, callback);
			}
			case 9: {
				c_2 callback = (c_2) this.first;
				s_2 operand = (s_2) this.second;
				return RuleBuilderKt$OperandPicker$1$2.onOperandClick(callback, operand);
			}
			case 10: {
				c_2 callback = (c_2) this.first;
				PaperLeg paperLeg = (PaperLeg) this.second;
				return StrategiesUiKt$LegTabs$1$1.onLegClick(callback, paperLeg);
			}
			case 11: {
				// Both values are g0_2, so the casts cannot catch them being passed in the wrong
				// order.
				g0_2 firstHandle = (g0_2) this.first;
				g0_2 secondHandle = (g0_2) this.second;
				return StrategiesUiKt$TradesChartPanel$3.onTradesChartAction(firstHandle, secondHandle);
			}
			case 12: {
				c_2 callback = (c_2) this.first;
				PaperTrade paperTrade = (PaperTrade) this.second;
				return StrategiesUiKt$TradesPanel$1.onTradeClick(callback, paperTrade);
			}
			case 13: {
				e_2 callback = (e_2) this.first;
				SrvInd srvInd = (SrvInd) this.second;
				return StrategyBuilderKt$LibraryPicker$2.onLibraryItemClick(callback, srvInd);
			}
			case 14: {
				GNode gNode = (GNode) this.first;
				j0 state = (j0) this.second;
				return StrategyBuilderKt$StrategyBuilder$1$1.onNodeUpdate(gNode, state);
			}
			case 15: {
				x_2 holder = (x_2) this.first;
				P.c_2 entry = (P.c_2) this.second;
				return StrategyBuilderKt$StrategyBuilder$1$1$3$10.onEntryAction(holder, entry);
			}
			case 16: {
				x_2 holder = (x_2) this.first;
				GNode gNode = (GNode) this.second;
				return StrategyBuilderKt$StrategyBuilder$1$1$3$10.onNodeAction(holder, gNode);
			}
			case 17: {
				MarketsStore marketsStore = (MarketsStore) this.first;
				ArrayList arrayList = (ArrayList) this.second;
				return MarketBoardsKt.onStoreAction(marketsStore, arrayList);
			}
			case 18: {
				return PlotUiKt.combineStates((f0_2) this.first, (f0_2) this.second);
			}
			case 19: {
				c_2 callback = (c_2) this.first;
				PaperStrategy paperStrategy = (PaperStrategy) this.second;
				return StrategiesUiKt.onStrategyClick(callback, paperStrategy);
			}
			// Reached for kind 20 and for any unlisted kind, so a mistyped kind shows up here as a
			// cast failure on a_2 or j0.
			default: {
				a_2 source = (a_2) this.first;
				j0 state = (j0) this.second;
				return StrategiesUiKt.onLabelRequest(source, state);
			}
		}
	}
}
