package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Re-runs one of three composables with two captured values plus changed and defaults, which are
 * passed as separate ints in that order.
 */
public final class MarketBinder implements Function2 {
	public final Object first;
	public final Object second;
	public final int changed;
	public final int defaults;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * The types of first and second depend on kind: String and Function1 for 0, two Strings for 1, and
	 * Function0 and Modifier otherwise. A mismatch fails only when invoke() runs.
	 */
	public MarketBinder(Object first, Object second, int changed, int defaults, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.changed = changed;
		this.defaults = defaults;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return MarketBoardsKt.restartSearchField((String) this.first, (Function1) this.second, this.changed, this.defaults, composer, intValue);
			}
			case 1: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotVizAxesKt.restartLabelPair((String) this.first, (String) this.second, this.changed, this.defaults, composer, intValue);
			}
			default: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return SettingsUiKt.restartSettingsScreen((Function0) this.first, (Modifier) this.second, this.changed, this.defaults, composer, intValue);
			}
		}
	}
}
