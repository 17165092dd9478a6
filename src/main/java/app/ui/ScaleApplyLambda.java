package app.ui;

/**
 * Both variants do the same thing. They pass the layer scope the animation's current value, or 1.0
 * when there is no animation.
 */
public final class ScaleApplyLambda implements W1.c_2 {

    public final int variant;

    public final n.M_2 animation;

    public ScaleApplyLambda(n.M_2 animation, int variant) {
        this.variant = variant;
        this.animation = animation;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                e0.P_2 layerScope = (e0.P_2) obj;
                n.M_2 animation = this.animation;
                ((e0.q0_2) layerScope).a(animation != null ? ((Number) animation.e.getValue()).floatValue() : 1.0f);
                return J1.H_2.a;
            }
            default: {
                e0.P_2 layerScope = (e0.P_2) obj;
                n.M_2 animation = this.animation;
                ((e0.q0_2) layerScope).a(animation != null ? ((Number) animation.e.getValue()).floatValue() : 1.0f);
                return J1.H_2.a;
            }
        }
    }
}
