/*
 * Two-argument Compose callback that captures PData, a label, a list, a float scale and flags. It
 * forwards them with the received Composer and Integer to restartVizListScaled for kind 0 and to
 * restartVizBarsScaled for any other kind.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class VizListBinder implements Function2 {
	public final PData data;
	public final String label;
	public final List items;
	public final float scale;
	public final int flags;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * scale is a primitive float, so it cannot be null. It sits between items and flags, matching
	 * the argument order of both targets.
	 */
	public VizListBinder(PData data, String label, List items, float scale, int flags, int kind) {
		this.kind = kind;
		this.data = data;
		this.label = label;
		this.items = items;
		this.scale = scale;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// The second argument is unboxed here, so null throws NullPointerException, and
				// any non-Integer value throws ClassCastException, before the target runs.
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizListScaled(this.data, this.label, this.items, this.scale, this.flags, composer, intValue);
			}
			default: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizBarsScaled(this.data, this.label, this.items, this.scale, this.flags, composer, intValue);
			}
		}
	}
}
