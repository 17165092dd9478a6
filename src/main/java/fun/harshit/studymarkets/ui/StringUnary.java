package fun.harshit.studymarkets.ui;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

import android.content.Context;

/**
 * Kinds 0, 3 and 4 expect a Float and unbox it, so a null argument throws NullPointerException.
 * Kinds 1 and 2 expect a SemanticsPropertyReceiver.
 */
public final class StringUnary implements Function1 {
	public final String text;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public StringUnary(String text, int kind) {
		this.kind = kind;
		this.text = text;
	}

	@Override
	public final Object invoke(Object value) {
		switch (this.kind) {
			case 0: {
				return BacktestUiKt.onResultSlide(this.text, ((Float) value).floatValue());
			}
			case 1: {
				return ChartControlsKt.swatchSemantics(this.text, (SemanticsPropertyReceiver) value);
			}
			case 2: {
				return DsExtraPaperKt.paperLegendSemantics(this.text, (SemanticsPropertyReceiver) value);
			}
			case 3: {
				return PlotUiKt.onSliderChange(this.text, ((Float) value).floatValue());
			}
			case 4: {
				return PlotUiKt.onSliderCommit(this.text, ((Float) value).floatValue());
			}
			default: {
				// Unlike the other kinds, the argument comes first here, as a Context, followed by
				// the captured text.
				return PlotUiKt.newWebView((Context) value, text);
			}
		}
	}
}
