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

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds two captured values and, when invoked, passes them to one of twenty-one targets chosen by
 * kind. Each kind expects its own pair of types in first and second.
 */
public final class DispatchThunk implements Function0 {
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
				return MarketAlertsKt.onDraftClick(condDraft, list);
			}
			case 1: {
				Function2 callback = (Function2) this.first;
				Pair item = (Pair) this.second;
				return MarketBoardsKt.onItemClick(callback, item);
			}
			case 2: {
				Function2 callback = (Function2) this.first;
				Macro macro = (Macro) this.second;
				return MarketExtrasKt.onMacroClick(callback, macro);
			}
			case 3: {
				MutableState state = (MutableState) this.first;
				MutableIntState handle = (MutableIntState) this.second;
				return MarketsKt.panToLatest(state, handle);
			}
			case 4: {
				Context context = (Context) this.first;
				MutableState state = (MutableState) this.second;
				return PlotUiKt.pasteJson(context, state);
			}
			case 5: {
				PPanel pPanel = (PPanel) this.first;
				MutableState state = (MutableState) this.second;
				return PlotUiKt.onPanelAction(pPanel, state);
			}
			case 6: {
				Function1 callback = (Function1) this.first;
				PDash pDash = (PDash) this.second;
				return PlotUiKt.onDashClick(callback, pDash);
			}
			case 7: {
				Function1 callback = (Function1) this.first;
				PDs pDs = (PDs) this.second;
				return PlotUiKt.editSource(callback, pDs);
			}
			case 8: {
				MutableState state = (MutableState) this.first;
				Function1 callback = (Function1) this.second;
				return RuleBuilderKt.onPickerAction(state, callback);
			}
			case 9: {
				Function1 callback = (Function1) this.first;
				Triple operand = (Triple) this.second;
				return RuleBuilderKt.onOperandClick(callback, operand);
			}
			case 10: {
				Function1 callback = (Function1) this.first;
				PaperLeg paperLeg = (PaperLeg) this.second;
				return StrategiesUiKt.onLegClick(callback, paperLeg);
			}
			case 11: {
				// Both values are MutableIntState, so the casts cannot catch them being passed in the wrong
				// order.
				MutableIntState firstHandle = (MutableIntState) this.first;
				MutableIntState secondHandle = (MutableIntState) this.second;
				return StrategiesUiKt.onTradesChartAction(firstHandle, secondHandle);
			}
			case 12: {
				Function1 callback = (Function1) this.first;
				PaperTrade paperTrade = (PaperTrade) this.second;
				return StrategiesUiKt.tradesPanelTradeClick(callback, paperTrade);
			}
			case 13: {
				Function2 callback = (Function2) this.first;
				SrvInd srvInd = (SrvInd) this.second;
				return StrategyBuilderKt.onLibraryItemClick(callback, srvInd);
			}
			case 14: {
				GNode gNode = (GNode) this.first;
				MutableState state = (MutableState) this.second;
				return StrategyBuilderKt.toggleNodeSelection(gNode, state);
			}
			case 15: {
				SnapshotStateList holder = (SnapshotStateList) this.first;
				Map.Entry entry = (Map.Entry) this.second;
				return StrategyBuilderKt.cutLink(holder, entry);
			}
			case 16: {
				SnapshotStateList holder = (SnapshotStateList) this.first;
				GNode gNode = (GNode) this.second;
				return StrategyBuilderKt.removeNode(holder, gNode);
			}
			case 17: {
				MarketsStore marketsStore = (MarketsStore) this.first;
				ArrayList arrayList = (ArrayList) this.second;
				return MarketBoardsKt.keepWatchlist(marketsStore, arrayList);
			}
			case 18: {
				return PlotUiKt.resetWindow((MutableFloatState) this.first, (MutableFloatState) this.second);
			}
			case 19: {
				Function1 callback = (Function1) this.first;
				PaperStrategy paperStrategy = (PaperStrategy) this.second;
				return StrategiesUiKt.onStrategyClick(callback, paperStrategy);
			}
			// Reached for kind 20 and for any unlisted kind, so a mistyped kind shows up here as a
			// cast failure on Function0 or MutableState.
			default: {
				Function0 source = (Function0) this.first;
				MutableState state = (MutableState) this.second;
				return StrategiesUiKt.onLabelRequest(source, state);
			}
		}
	}
}
