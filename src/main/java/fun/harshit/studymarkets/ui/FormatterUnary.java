package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import geometry.f_2;
import n.M_2;
import e0.P_2;
import W1.c_2;
import W1.e_2;

/**
 * One-argument callback whose target type depends on kind: Double, ArrayList, e_2,
 * SimpleDateFormat and PPanel for kinds 0 to 4, and M_2 for every other kind.
 */
public final class FormatterUnary implements c_2 {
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
				return BacktestUiKt$AnalysisPanels$3.drawValue((Double) this.target, (f_2) value);
			}
			case 1: {
				return BacktestUiKt$AnalysisPanels$7.drawItems((ArrayList) this.target, (f_2) value);
			}
			case 2: {
				e_2 callback = (e_2) this.target;
				return MarketBoardsKt.onSymbolText(callback, (String) value);
			}
			case 3: {
				// Kinds 3 and 4 unbox the argument to a primitive double, so a null argument
				// throws NullPointerException. Kind 0 instead passes its Double target boxed.
				return PlotVizAKt.formatTime((SimpleDateFormat) this.target, ((Double) value).doubleValue());
			}
			case 4: {
				PPanel pPanel = (PPanel) this.target;
				return PlotVizAKt.formatPanelValue(pPanel, ((Double) value).doubleValue());
			}
			default: {
				return StrategiesUiKt.mapEntry((M_2) this.target, (P_2) value);
			}
		}
	}
}
