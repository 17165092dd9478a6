package fun.harshit.studymarkets.ui;

import L.j0;
import W1.c_2;
import W1.a_2;

public final class LinePickerThunk implements a_2 {
	public final Object target;
	public final int value;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * The constructor used fixes kind. Callback first gives kind 0, and int first gives kind 1
	 * with a j0 target.
	 */
	public LinePickerThunk(c_2 callback, int value) {
		this.kind = 0;
		this.target = callback;
		this.value = value;
	}

	public LinePickerThunk(int value, j0 state) {
		this.kind = 1;
		this.value = value;
		this.target = state;
	}

	@Override
	public final Object invoke() {
		switch (this.kind) {
			case 0: {
				return MarketAlertsKt$LinePicker$2.onLineClick((c_2) this.target, this.value);
			}
			default: {
				// Here value comes before the target, the reverse of the kind 0 call.
				return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.onRuleAction(this.value, (j0) this.target);
			}
		}
	}
}
