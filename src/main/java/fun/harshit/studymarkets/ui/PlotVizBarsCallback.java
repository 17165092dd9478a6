package fun.harshit.studymarkets.ui;

import E0.U_2;
import L.m1_2;
import W1.c_2;
import fun.harshit.studymarkets.data.PPanel;
import geometry.f_2;

/**
 * Draw callback that forwards the captured bar inputs to drawBarsPanel, with the invoking draw
 * scope appended last.
 */
public final class PlotVizBarsCallback implements c_2 {
    public final VizABox box;
    public final U_2 timeScale;
    public final VizAY yAxis;
    public final PPanel panel;
    public final VizABars bars;
    public final double baseValue;
    public final c_2 formatter;
    public final m1_2 hoverState;
    /**
     * May be null; it is passed on as the same Integer.
     */
    public final Integer selectedIndex;

    public PlotVizBarsCallback(VizABox box, U_2 timeScale, VizAY yAxis, PPanel panel, VizABars bars, double baseValue, c_2 formatter, m1_2 hoverState, Integer selectedIndex) {
        this.box = box;
        this.timeScale = timeScale;
        this.yAxis = yAxis;
        this.panel = panel;
        this.bars = bars;
        this.baseValue = baseValue;
        this.formatter = formatter;
        this.hoverState = hoverState;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // A non-f_2 argument throws ClassCastException.
        f_2 drawScope = (f_2) arg;
        return PlotVizAKt.drawBarsPanel(this.box, this.timeScale, this.yAxis, this.panel, this.bars, this.baseValue, this.formatter, this.hoverState, this.selectedIndex, drawScope);
    }
}
