package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

/**
 * Kinds 0 and 1 need a SnapshotStateList first and a MutableState second. Any other kind needs a CondDraft first and a
 * String second. value always goes out as a primitive double.
 */
public final class ScalarThunk implements Function0 {
	public final Object first;
	public final Object second;
	public final double value;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public ScalarThunk(Object first, Object second, double value, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.value = value;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return MarketAlertsKt.pickPercentLevel((SnapshotStateList) this.first, (MutableState) this.second, value);
			}
			case 1: {
				return MarketAlertsKt.pickRoundLevel((SnapshotStateList) this.first, (MutableState) this.second, value);
			}
			default: {
				return MarketAlertsKt.onValueAction((CondDraft) this.first, (String) this.second, value);
			}
		}
	}
}
