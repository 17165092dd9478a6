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
	public final State holder;
	public final TextMeasurer style;
	public final String label;
	public final MutableIntState handle;

	public DonutUnary(List items, double total, State holder, TextMeasurer style, String label, MutableIntState handle) {
		this.items = items;
		this.total = total;
		this.holder = holder;
		this.style = style;
		this.label = label;
		this.handle = handle;
	}

	@Override
	public final Object invoke(Object value) {
		return PlotVizShapesKt.drawDonut(this.items, this.total, this.holder, this.style, this.label, this.handle, (DrawScope) value);
	}
}
