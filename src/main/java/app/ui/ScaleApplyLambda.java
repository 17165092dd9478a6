/*
 * Applies an animated alpha to a graphics layer: each invocation reads the current value of the
 * captured State and sets it as the layer's alpha, falling back to fully opaque when no State was
 * given.
 */
package app.ui;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScaleApplyLambda implements Function1 {

    public final int variant;

    public final State animation;

    public ScaleApplyLambda(State animation, int variant) {
        this.variant = variant;
        this.animation = animation;
    }

    @Override
    public final Object invoke(Object arg) {
        // Both branches do the same thing, so the variant number has no effect on the result.
        switch (this.variant) {
            case 0: {
                GraphicsLayerScope layerScope = (GraphicsLayerScope) arg;
                layerScope.setAlpha(animation != null ? ((Number) animation.getValue()).floatValue() : 1.0f);
                return Unit.INSTANCE;
            }
            default: {
                GraphicsLayerScope layerScope = (GraphicsLayerScope) arg;
                layerScope.setAlpha(animation != null ? ((Number) animation.getValue()).floatValue() : 1.0f);
                return Unit.INSTANCE;
            }
        }
    }
}
