package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One-argument callback whose target type depends on kind: Double, ArrayList, Function2,
 * SimpleDateFormat and PPanel for kinds 0 to 4, and State for every other kind.
 */
public final class FormatterUnary implements Function1 {
	public final Object target;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public FormatterUnary(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object invoke(Object value) {
		switch (this.kind) {
			case 0: {
				return BacktestUiKt.drawValue((Double) this.target, (DrawScope) value);
			}
			case 1: {
				return BacktestUiKt.drawItems((ArrayList) this.target, (DrawScope) value);
			}
			case 2: {
				Function2 callback = (Function2) this.target;
				return MarketBoardsKt.onSymbolText(callback, (String) value);
			}
			case 3: {
				// Kinds 3 and 4 unbox the argument to a primitive double, so a null argument
				// throws NullPointerException. Kind 0 instead passes its Double target boxed.
				return PlotVizAxesKt.formatTime((SimpleDateFormat) this.target, ((Double) value).doubleValue());
			}
			case 4: {
				PPanel panel = (PPanel) this.target;
				return PlotVizAxesKt.formatPanelValue(panel, ((Double) value).doubleValue());
			}
			default: {
				return StrategiesUiKt.fadeLayer((State) this.target, (GraphicsLayerScope) value);
			}
		}
	}
}
