package fun.harshit.studymarkets.ui;

/** One-argument callback for the funnel and waterfall charts; {@code caseIndex} picks which. */
public final class FunnelRouter implements W1.c_2 {
    public final int caseIndex;
    public final p0.y_2 source;
    public final int index;
    public final L.g0_2 scope;

    public FunnelRouter(p0.y_2 source, int index, L.g0_2 scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.source = source;
        this.index = index;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object source) {
        int caseIndex = this.caseIndex;
        // The parameter source shadows the field. The field is read as this.source, while the
        // parameter is the d0.e_2 passed as the last argument.
        d0.e_2 drawing = (d0.e_2) source;
        switch (caseIndex) {
            case 0:
                return PlotVizBKt$vizBFunnel$3$1$1.handleStage(this.source, index, scope, drawing);
            // Any caseIndex other than 0 draws a waterfall step.
            default:
                return PlotVizBKt$vizBWaterfall$2$1$1.handleStep(this.source, index, scope, drawing);
        }
    }
}
