package fun.harshit.studymarkets.ui;

import L.m_2;
import W1.e_2;

/**
 * Wraps a content callback and flags. Kind 0 restarts the board panel, kind 1 the extras panel,
 * and any other kind the extras card.
 */
public final class MarketBinaryDispatch implements e_2 {
	public final int flags;
	public final e_2 content;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * Parameters come in the order flags, kind, content. Both ints are adjacent, so swapping them
	 * compiles without error.
	 */
	public MarketBinaryDispatch(int flags, int kind, e_2 content) {
		this.kind = kind;
		this.content = content;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		int mode = this.kind;
		m_2 composer = (m_2) composerArg;
		int intValue = (Integer) flagsArg;
		switch (mode) {
			case 0: {
				return MarketBoardsKt.restartBoardPanel(this.content, this.flags, composer, intValue);
			}
			case 1: {
				return MarketExtrasKt.restartExtrasPanel(this.content, this.flags, composer, intValue);
			}
			default: {
				return MarketExtrasKt.restartExtrasCard(this.content, this.flags, composer, intValue);
			}
		}
	}
}
