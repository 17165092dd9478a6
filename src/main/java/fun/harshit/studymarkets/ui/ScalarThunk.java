package fun.harshit.studymarkets.ui;

import V.x_2;
import L.j0;
import W1.a_2;

/**
 * Kinds 0 and 1 need an x_2 first and a j0 second. Any other kind needs a CondDraft first and a
 * String second. value always goes out as a primitive double.
 */
public final class ScalarThunk implements a_2 {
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
				double value = this.value;
				return MarketAlertsKt$MarketAlertsDialog$5.onAddAction((x_2) this.first, (j0) this.second, value);
			}
			case 1: {
				double value = this.value;
				return MarketAlertsKt$MarketAlertsDialog$5$1$2.onAddAlertAction((x_2) this.first, (j0) this.second, value);
			}
			default: {
				double value = this.value;
				return MarketAlertsKt$CondEditor$1$1$1$1.onValueAction((CondDraft) this.first, (String) this.second, value);
			}
		}
	}
}
