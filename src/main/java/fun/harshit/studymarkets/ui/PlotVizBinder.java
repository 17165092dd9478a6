/*
 * Two-argument Compose callback that captures PData, a label, a list and flags. It passes them
 * with the received Composer and Integer to restartVizList for kind 0 and to restartVizBars for
 * any other kind.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotVizBinder implements Function2 {
	public final PData data;
	public final String label;
	public final List items;
	public final int flags;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * items is stored as the caller's List reference, so later changes the caller makes to that
	 * list are seen when invoke() runs.
	 */
	public PlotVizBinder(PData data, String label, List items, int flags, int kind) {
		this.kind = kind;
		this.data = data;
		this.label = label;
		this.items = items;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// Casting and unboxing happen inside each case. A null or non-Integer second
				// argument fails at this point, before restartVizList is entered.
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizList(this.data, this.label, this.items, this.flags, composer, intValue);
			}
			default: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizBars(this.data, this.label, this.items, this.flags, composer, intValue);
			}
		}
	}
}
