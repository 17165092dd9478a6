package app.ui;

import fun.harshit.studymarkets.InsightsGlue;
import fun.harshit.studymarkets.handover.MarketsBackup;

import java.util.Arrays;

public final class UiActionDispatcher implements W1.c_2 {
    /**
     * Kind selects what invoke does with its argument. The argument type differs per kind, so a
     * mismatched kind and argument throws ClassCastException.
     */
    public final int kind;

    public UiActionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        J1.H_2 unitValue = J1.H_2.a;
        switch (kind) {
            case 0:
                n.B_2 spec = Motion.spec;
                // The enter transition uses a 200 tween and the exit uses a 120 tween, so exit
                // finishes first.
                m.O_2 enter = m.H_2.b(Motion.tween(200), 2);
                m.S_2 exit = m.H_2.c(Motion.tween(120), 2);
                return new m.y_2(enter, exit);
            case 1:
                C0.y_2.e("Clear", (C0.A_2) obj);
                return unitValue;
            case 2:
                float gap = Spacing.unit;
                return unitValue;
            case 3:
                C0.y_2.e("Loading", (C0.A_2) obj);
                return unitValue;
            case 4:
                C0.y_2.d((C0.A_2) obj);
                return unitValue;
            case 5:
                C0.y_2.d((C0.A_2) obj);
                return unitValue;
            case 6:
                C0.g_2.Companion.getClass();
                C0.y_2.f(0, (C0.A_2) obj);
                return unitValue;
            case 7:
                C0.y_2.e("Loading", (C0.A_2) obj);
                return unitValue;
            case 8:
                return unitValue;
            case 9:
                C0.y_2.d((C0.A_2) obj);
                return unitValue;
            case 10:
                C0.g_2.Companion.getClass();
                C0.y_2.f(0, (C0.A_2) obj);
                return unitValue;
            case 11:
                e0.P_2 layer = (e0.P_2) obj;
                e0.K_2.Companion.getClass();
                ((e0.q0_2) layer).g(1);
                return unitValue;
            case 12:
                C0.y_2.e("Loading", (C0.A_2) obj);
                return unitValue;
            case 13:
                // The cast to int truncates toward zero, so 2.9f gives "2" and -2.9f gives "-2".
                return String.valueOf((int) ((Float) obj).floatValue());
            case 14:
                // String.valueOf on a null Object returns the text "null" instead of throwing.
                return String.valueOf(obj);
            case 15:
                return unitValue;
            case 16:
                // Rounded outline in the theme's border colour
                g0.f_2 drawScope = (g0.f_2) obj;
                long borderColor = Themes.current().border;
                float cornerPx = drawScope.z(Themes.current().shapes.corner);
                long cornerRadius = Q0.e_2.f(cornerPx, cornerPx);
                Object strokeCompanion = g0.k_2.Companion;
                float strokeWidth = drawScope.z(Borders.width);
                g0.f_2.n(drawScope, borderColor, 0L, 0L, cornerRadius, new g0.k_2(strokeWidth, 0.0f, 0, 0, null, 30), 230);
                return unitValue;
            case 17:
                m.o_2 scope = (m.o_2) obj;
                int direction;
                // The direction is +1 only when c() is strictly greater than a(). Equal values
                // slide as -1.
                if (((Number) scope.c()).intValue() > ((Number) scope.a()).intValue()) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                n.B_2 spec2 = Motion.spec;
                n.H_2 enterSpec = Motion.slideSpec();
                SlideOffset enterOffset = new SlideOffset(direction, 0);
                n.y0_2 defaultSpec = m.H_2.a;
                A.J_2 enterSlide = new A.J_2(enterOffset, 25);
                m.d0_2 enterTransition = new m.d0_2(enterSlide, enterSpec);
                m.f0_2 enterData = new m.f0_2(null, enterTransition, null, null, false, null, 61);
                m.O_2 enter2 = new m.O_2(enterData).a(m.H_2.b(Motion.tween(200), 2));
                n.H_2 exitSpec = Motion.slideSpec();
                SlideOffset exitOffset = new SlideOffset(direction, 1);
                A.J_2 exitSlide = new A.J_2(exitOffset, 26);
                m.d0_2 exitTransition = new m.d0_2(exitSlide, exitSpec);
                m.f0_2 exitData = new m.f0_2(null, exitTransition, null, null, false, null, 61);
                // When reduced motion is on, the exit uses n.e_2.l() in place of the eased 100
                // tween. The enter side keeps its 200 fade either way.
                m.S_2 exit2 = new m.S_2(exitData).a(m.H_2.c(MotionPrefs.isReduced() ? n.e_2.l() : n.e_2.n(100, 0, Motion.easing, 2), 2));
                return new m.y_2(enter2, exit2);
            case 18:
                C0.y_2.d((C0.A_2) obj);
                return unitValue;
            case 19:
                ((e0.q0_2) obj).h(180.0f);
                return unitValue;
            case 20:
                C0.g_2.Companion.getClass();
                C0.y_2.f(0, (C0.A_2) obj);
                return unitValue;
            case 21:
                // Backdrop gradient plus three gradient glows, only for the full backdrop
                g0.f_2 drawScope2 = (g0.f_2) obj;
                ThemeSpec theme = Themes.current();
                // All painting is skipped unless the backdrop is Full and lite mode is off. In
                // that case nothing is drawn.
                if (theme.backdrop == Backdrop.Full && !LiteMode.isOn()) {
                    float width = d0.k_2.d(drawScope2.e());
                    float height = d0.k_2.b(drawScope2.e());
                    e0.t_2 brushes = e0.u_2.Companion;
                    g0.f_2.z0(drawScope2, e0.t_2.d(brushes, theme.gradient, 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 0, 126);
                    e0.C_2[] thirdGlow = new e0.C_2[2];
                    e0.C_2[] secondGlow = new e0.C_2[2];
                    e0.C_2[] firstGlow = new e0.C_2[2];
                    float glow = theme.glowAlpha;
                    // Each glow fades from a tinted colour to transparent. The first has alpha
                    // 0.26 × glowAlpha, is centred at (0.15w, 0.05h) and has radius 0.9w. With
                    // w=1000 and h=2000 that is centre (150, 100) and radius 900.
                    firstGlow[0] = new e0.C_2(e0.C_2.b(0.26f * glow, theme.primary));
                    e0.C_2.Companion.getClass();
                    long transparent = e0.C_2.g;
                    firstGlow[1] = new e0.C_2(transparent);
                    // The glows are drawn in the order first, second, third, so each later one
                    // paints over the earlier ones where they overlap.
                    g0.f_2.z0(drawScope2, e0.t_2.c(brushes, K1.r_2.O(firstGlow), Q0.n_2.d(0.15f * width, 0.05f * height), 0.9f * width), 0L, 0L, 0.0f, null, 0, 126);
                    secondGlow[0] = new e0.C_2(e0.C_2.b(glow * 0.12f, theme.secondary));
                    secondGlow[1] = new e0.C_2(transparent);
                    g0.f_2.z0(drawScope2, e0.t_2.c(brushes, K1.r_2.O(secondGlow), Q0.n_2.d(width * 0.95f, 0.45f * height), 0.8f * width), 0L, 0L, 0.0f, null, 0, 126);
                    // accents must hold at least seven entries, or get(6) throws
                    // IndexOutOfBoundsException.
                    thirdGlow[0] = new e0.C_2(e0.C_2.b(glow * 0.13f, ((e0.C_2) theme.accents.get(6)).a_3));
                    thirdGlow[1] = new e0.C_2(transparent);
                    g0.f_2.z0(drawScope2, e0.t_2.c(brushes, K1.r_2.O(thirdGlow), Q0.n_2.d(0.3f * width, height * 0.95f), width * 0.85f), 0L, 0L, 0.0f, null, 0, 126);
                }
                return unitValue;
            case 22:
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                // For a Byte, "%02x" formats negative values as their unsigned byte, so (byte) -1
                // gives "ff" and (byte) 10 gives "0a".
                return String.format("%02x", Arrays.copyOf(args, 1));
            case 23:
                Object[] args2 = new Object[1];
                Byte value2 = (Byte) obj;
                args2[0] = value2;
                return String.format("%02x", Arrays.copyOf(args2, 1));
            case 24:
                // Only a String passes this cast. Any other non-null type throws
                // ClassCastException.
                return (String) obj;
            case 25:
                Object[] args3 = new Object[1];
                Byte value3 = (Byte) obj;
                args3[0] = value3;
                return String.format("%02x", Arrays.copyOf(args3, 1));
            case 26:
                return ((I1.F) obj).b;
            case 27:
                return InsightsGlue.convert((String) obj);
            case 28:
                return MarketsBackup.describe((e2.k_2) obj);
            default:
                return MarketsBackup.formatByte((Byte) obj);
        }
    }
}
