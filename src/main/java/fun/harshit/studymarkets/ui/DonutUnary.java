package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * Has a single target, so it carries no kind. Every call passes the captured values in constructor
 * order, followed by the DrawScope argument.
 */
public final class DonutUnary implements Function1 {
	public final List items;
	public final double total;
	public final State sweep;
	public final TextMeasurer measurer;
	public final String label;
	public final MutableIntState selected;

	public DonutUnary(List items, double total, State sweep, TextMeasurer measurer, String label, MutableIntState selected) {
		this.items = items;
		this.total = total;
		this.sweep = sweep;
		this.measurer = measurer;
		this.label = label;
		this.selected = selected;
	}

	@Override
	public final Object invoke(Object value) {
		return PlotVizShapesKt.drawDonut(this.items, this.total, this.sweep, this.measurer, this.label, this.selected, (DrawScope) value);
	}
}
