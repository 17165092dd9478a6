/*
 * Two-argument Compose callback that captures a PSeries, a label, lower and upper bounds, a list
 * and flags. It forwards them with the received Composer and unboxed Integer. Kind 0 calls
 * restartSeriesRow and any other kind calls restartSeriesChart.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PSeries;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotSeriesBinder implements Function2 {
	public final PSeries series;
	public final String label;
	public final Double lower;
	public final Double upper;
	public final List items;
	public final int flags;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * lower and upper are adjacent boxed Doubles, so swapping them at a call site compiles and
	 * runs with reversed bounds. Neither is unboxed here, so a null bound passes through
	 * unchanged.
	 */
	public PlotSeriesBinder(PSeries series, String label, Double lower, Double upper, List items, int flags, int kind) {
		this.kind = kind;
		this.series = series;
		this.label = label;
		this.lower = lower;
		this.upper = upper;
		this.items = items;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// The second argument is unboxed, so a null flag value throws NullPointerException
				// before the target is reached.
				int intValue = (Integer) flagsArg;
				return PlotUiKt.restartSeriesRow(this.series, this.label, this.lower, this.upper, this.items, this.flags, composer, intValue);
			}
			default: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotUiKt.restartSeriesChart(this.series, this.label, this.lower, this.upper, this.items, this.flags, composer, intValue);
			}
		}
	}
}
