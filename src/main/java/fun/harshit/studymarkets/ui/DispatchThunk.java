/*
 * Zero-argument callback that holds two untyped values and a kind. On invoke() it casts the pair
 * to the types one of twenty-one targets expects and returns that target's result. The targets are
 * spread over the alerts, boards, extras, markets, plot, rule builder, strategies and strategy
 * builder screens. Nothing is checked at construction, and each value gets its type only inside
 * the matching case. A value of the wrong type therefore shows up as ClassCastException when the
 * thunk is invoked, not when it is built. Both fields are final, so an instance always calls the
 * same target with the same pair.
 */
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

public final class DispatchThunk implements Function0 {
	public final Object first;
	public final Object second;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * kind is the first parameter here. first and second accept any Object, so the compiler cannot
	 * check them against the kind they are meant for.
	 */
	public DispatchThunk(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				CondDraft draft = (CondDraft) this.first;
				// The cast is to a raw List, so only the list type is checked here. A wrong
				// element type can surface only inside onDraftClick.
				List preset = (List) this.second;
				return MarketAlertsKt.onDraftClick(draft, preset);
			}
			case 1: {
				Function2 select = (Function2) this.first;
				Pair item = (Pair) this.second;
				return MarketBoardsKt.onItemClick(select, item);
			}
			case 2: {
				Function2 select = (Function2) this.first;
				Macro macro = (Macro) this.second;
				return MarketExtrasKt.onMacroClick(select, macro);
			}
			case 3: {
				MutableState crosshair = (MutableState) this.first;
				MutableIntState shift = (MutableIntState) this.second;
				// MutableIntState is a distinct state type, so a general MutableState holding an
				// int fails this cast.
				return MarketsKt.panToLatest(crosshair, shift);
			}
			case 4: {
				Context context = (Context) this.first;
				MutableState state = (MutableState) this.second;
				return PlotUiKt.pasteJson(context, state);
			}
			case 5: {
				PPanel panel = (PPanel) this.first;
				MutableState state = (MutableState) this.second;
				return PlotUiKt.onPanelAction(panel, state);
			}
			case 6: {
				Function1 onPick = (Function1) this.first;
				PDash dash = (PDash) this.second;
				return PlotUiKt.onDashClick(onPick, dash);
			}
			case 7: {
				Function1 onEdit = (Function1) this.first;
				PDs ds = (PDs) this.second;
				return PlotUiKt.editSource(onEdit, ds);
			}
			case 8: {
				MutableState text = (MutableState) this.first;
				Function1 onPick = (Function1) this.second;
				return RuleBuilderKt.onPickerAction(text, onPick);
			}
			case 9: {
				Function1 onPick = (Function1) this.first;
				Triple operand = (Triple) this.second;
				return RuleBuilderKt.onOperandClick(onPick, operand);
			}
			case 10: {
				Function1 callback = (Function1) this.first;
				PaperLeg leg = (PaperLeg) this.second;
				return StrategiesUiKt.onLegClick(callback, leg);
			}
			case 11: {
				// Both values are MutableIntState, so the casts cannot catch them being passed in the wrong
				// order.
				MutableIntState highlight = (MutableIntState) this.first;
				MutableIntState days = (MutableIntState) this.second;
				return StrategiesUiKt.onTradesChartAction(highlight, days);
			}
			case 12: {
				Function1 callback = (Function1) this.first;
				PaperTrade trade = (PaperTrade) this.second;
				return StrategiesUiKt.tradesPanelTradeClick(callback, trade);
			}
			case 13: {
				Function2 callback = (Function2) this.first;
				SrvInd indicator = (SrvInd) this.second;
				return StrategyBuilderKt.onLibraryItemClick(callback, indicator);
			}
			case 14: {
				GNode node = (GNode) this.first;
				MutableState selected = (MutableState) this.second;
				return StrategyBuilderKt.toggleNodeSelection(node, selected);
			}
			case 15: {
				SnapshotStateList nodes = (SnapshotStateList) this.first;
				// Map.Entry is cast raw, so the key and value types reach cutLink unchecked.
				Map.Entry entry = (Map.Entry) this.second;
				return StrategyBuilderKt.cutLink(nodes, entry);
			}
			case 16: {
				SnapshotStateList nodes = (SnapshotStateList) this.first;
				GNode node = (GNode) this.second;
				return StrategyBuilderKt.removeNode(nodes, node);
			}
			case 17: {
				MarketsStore store = (MarketsStore) this.first;
				// The cast is to ArrayList, not List, so any other List implementation fails here
				// even if it holds the right items.
				ArrayList items = (ArrayList) this.second;
				return MarketBoardsKt.keepWatchlist(store, items);
			}
			case 18: {
				// As in kind 11, both values are cast to the same type, MutableFloatState.
				// Swapping first and second passes both casts and hands resetWindow the two states
				// in reversed roles.
				return PlotUiKt.resetWindow((MutableFloatState) this.first, (MutableFloatState) this.second);
			}
			case 19: {
				Function1 callback = (Function1) this.first;
				PaperStrategy strategy = (PaperStrategy) this.second;
				return StrategiesUiKt.onStrategyClick(callback, strategy);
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
