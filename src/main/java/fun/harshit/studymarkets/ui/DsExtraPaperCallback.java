package fun.harshit.studymarkets.ui;

import E0.U_2;
import E0.Y_2;
import W1.c_2;
import geometry.f_2;

import java.util.List;

/**
 * Draw callback for drawPaperOverlay. The seven captured values are passed in constructor order,
 * followed by the draw scope.
 */
public final class DsExtraPaperCallback implements c_2 {
    public final float scale;
    public final int firstIndex;
    public final int lastIndex;
    public final List values;
    public final U_2 timeScale;
    public final Y_2 bounds;
    public final List markers;

    public DsExtraPaperCallback(float scale, int firstIndex, int lastIndex, List values, U_2 timeScale, Y_2 bounds, List markers) {
        this.scale = scale;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.values = values;
        this.timeScale = timeScale;
        this.bounds = bounds;
        this.markers = markers;
    }

    @Override
    public final Object invoke(Object arg) {
        // Throws ClassCastException if the argument is not an f_2.
        f_2 drawScope = (f_2) arg;
        return DsExtraPaperKt.drawPaperOverlay(this.scale, this.firstIndex, this.lastIndex, this.values, this.timeScale, this.bounds, this.markers, drawScope);
    }
}
