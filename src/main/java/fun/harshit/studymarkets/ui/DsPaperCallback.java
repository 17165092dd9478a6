package fun.harshit.studymarkets.ui;

import E0.U_2;
import E0.Y_2;
import W1.c_2;
import geometry.f_2;

import java.util.List;

/**
 * Draw callback that captures eleven chart inputs at construction and passes them to
 * drawPaperChart on every invocation. The lists are stored by reference, so later changes to them
 * show up in the next draw.
 */
public final class DsPaperCallback implements c_2 {
    public final Y_2 bounds;
    public final List values;
    public final int firstIndex;
    public final int lastIndex;
    public final float weight;
    public final int count;
    public final U_2 timeScale;
    public final Integer highlight;
    public final List markers;
    public final List labels;
    public final String title;

    public DsPaperCallback(List values, int firstIndex, int lastIndex, float weight, int count, U_2 timeScale, Y_2 bounds, Integer highlight, List markers, List labels, String title) {
        this.bounds = bounds;
        this.values = values;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.weight = weight;
        this.count = count;
        this.timeScale = timeScale;
        this.highlight = highlight;
        this.markers = markers;
        this.labels = labels;
        this.title = title;
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be an f_2 draw scope; anything else throws ClassCastException before
        // drawing.
        f_2 drawScope = (f_2) arg;
        return DsExtraPaperKt.drawPaperChart(this.values, this.firstIndex, this.lastIndex, this.weight, this.count, this.timeScale, this.bounds, this.highlight, this.markers, this.labels, this.title, drawScope);
    }
}
