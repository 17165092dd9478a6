/*
 * Two-argument Compose callback that forwards the captured PData, label, boxed Double value, float
 * scale and flags, then the received Composer and Integer. Kind 0 sends them to restartVizGauge
 * and any other kind to restartVizMeter.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotDataBinder implements Function2 {
	public final PData data;
	public final String label;
	public final Double value;
	public final float scale;
	public final int flags;
	// Selects which lambda body invoke() runs.
	public final int kind;

	/**
	 * value stays a boxed Double and is never unboxed here, so a null value reaches the target
	 * without failing in this class.
	 */
	public PlotDataBinder(PData data, String label, Double value, float scale, int flags, int kind) {
		this.kind = kind;
		this.data = data;
		this.label = label;
		this.value = value;
		this.scale = scale;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		switch (this.kind) {
			case 0: {
				Composer composer = (Composer) composerArg;
				// Unlike value, the incoming Integer is unboxed, so a null second argument throws
				// NullPointerException here.
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizGauge(this.data, this.label, this.value, this.scale, this.flags, composer, intValue);
			}
			default: {
				Composer composer = (Composer) composerArg;
				int intValue = (Integer) flagsArg;
				return PlotVizShapesKt.restartVizMeter(this.data, this.label, this.value, this.scale, this.flags, composer, intValue);
			}
		}
	}
}
