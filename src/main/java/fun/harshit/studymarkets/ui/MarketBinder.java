package fun.harshit.studymarkets.ui;

import L.m_2;
import W1.a_2;
import W1.c_2;
import W1.e_2;
import X.q_2;

/**
 * Re-runs one of three composables with two captured values plus changed and defaults, which are
 * passed as separate ints in that order.
 */
public final class MarketBinder implements e_2 {
	public final Object first;
	public final Object second;
	public final int changed;
	public final int defaults;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * The types of first and second depend on kind: String and c_2 for 0, two Strings for 1, and
	 * a_2 and q_2 otherwise. A mismatch fails only when invoke() runs.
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
				m_2 composer = (m_2) composerArg;
				int intValue = (Integer) flagsArg;
				return MarketBoardsKt.restartSearchField((String) this.first, (c_2) this.second, this.changed, this.defaults, composer, intValue);
			}
			case 1: {
				m_2 composer = (m_2) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotVizAKt.restartLabelPair((String) this.first, (String) this.second, this.changed, this.defaults, composer, intValue);
			}
			default: {
				m_2 composer = (m_2) composerArg;
				int intValue = (Integer) flagsArg;
				return SettingsUiKt.restartSettingsRow((a_2) this.first, (q_2) this.second, this.changed, this.defaults, composer, intValue);
			}
		}
	}
}
