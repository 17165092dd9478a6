/*
 * Two-argument Compose callback that takes a Composer and an Integer. It forwards them, after the
 * captured content lambda and flags, to restartBoardPanel for kind 0, restartExtrasPanel for 1, or
 * restartExtrasCard otherwise.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class MarketBinaryDispatch implements Function2 {
	public final int flags;
	public final Function2 content;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * The parameter order is flags, kind, content. flags and kind are both int, so swapping them
	 * still compiles and changes which target runs.
	 */
	public MarketBinaryDispatch(int flags, int kind, Function2 content) {
		this.kind = kind;
		this.content = content;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		Composer composer = (Composer) composerArg;
		// The unboxing runs before the switch, so a null second argument throws
		// NullPointerException for every kind.
		int intValue = (Integer) flagsArg;
		switch (kind) {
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
