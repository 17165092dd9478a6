package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LinePickerThunk implements Function0 {
	public final Object target;
	public final int value;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * The constructor used fixes kind. Callback first gives kind 0, and int first gives kind 1
	 * with a MutableState target.
	 */
	public LinePickerThunk(Function1 callback, int value) {
		this.kind = 0;
		this.target = callback;
		this.value = value;
	}

	public LinePickerThunk(int value, MutableState state) {
		this.kind = 1;
		this.value = value;
		this.target = state;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return MarketAlertsKt.onLineClick((Function1) this.target, this.value);
			}
			default: {
				// Here value comes before the target, the reverse of the kind 0 call.
				return RuleBuilderKt.pickOperandFor(this.value, (MutableState) this.target);
			}
		}
	}
}
