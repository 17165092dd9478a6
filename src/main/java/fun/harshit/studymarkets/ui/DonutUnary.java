package fun.harshit.studymarkets.ui;

import E0.U_2;

import java.util.List;

import L.m1_2;
import L.g0_2;
import geometry.f_2;
import W1.c_2;

/**
 * Has a single target, so it carries no kind. Every call passes the captured values in constructor
 * order, followed by the f_2 argument.
 */
public final class DonutUnary implements c_2 {
	public final List items;
	public final double total;
	public final m1_2 holder;
	public final U_2 style;
	public final String label;
	public final g0_2 handle;

	public DonutUnary(List items, double total, m1_2 holder, U_2 style, String label, g0_2 handle) {
		this.items = items;
		this.total = total;
		this.holder = holder;
		this.style = style;
		this.label = label;
		this.handle = handle;
	}

	@Override
	public final Object invoke(Object value) {
		return PlotVizBKt$vizBDonut$2$1.drawDonut(this.items, this.total, this.holder, this.style, this.label, this.handle, (f_2) value);
	}
}
