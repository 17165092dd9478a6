package fun.harshit.studymarkets.ui;

import E0.U_2;
import L.m1_2;
import W1.c_2;
import fun.harshit.studymarkets.data.PPanel;
import geometry.f_2;

/**
 * Draw callback that passes everything drawStackedPanel needs, captured at construction, plus the
 * incoming draw scope.
 */
public final class PlotVizCallback implements c_2 {
    public final VizABox box;
    public final U_2 timeScale;
    public final VizAY yAxis;
    public final PPanel panel;
    public final double minValue;
    public final double maxValue;
    public final c_2 formatter;
    public final VizAStk stack;
    public final m1_2 hoverState;
    /**
     * Boxed, so it may be null; it reaches drawStackedPanel unchanged.
     */
    public final Integer selectedIndex;

    public PlotVizCallback(VizABox box, U_2 timeScale, VizAY yAxis, PPanel panel, double minValue, double maxValue, c_2 formatter, VizAStk stack, m1_2 hoverState, Integer selectedIndex) {
        this.box = box;
        this.timeScale = timeScale;
        this.yAxis = yAxis;
        this.panel = panel;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.formatter = formatter;
        this.stack = stack;
        this.hoverState = hoverState;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // A non-f_2 argument throws ClassCastException before anything is drawn.
        f_2 drawScope = (f_2) arg;
        return PlotVizAKt.drawStackedPanel(this.box, this.timeScale, this.yAxis, this.panel, this.minValue, this.maxValue, this.formatter, this.stack, this.hoverState, this.selectedIndex, drawScope);
    }
}
