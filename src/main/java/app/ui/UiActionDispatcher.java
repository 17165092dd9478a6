/*
 * Single Function1 that stands in for many unrelated one-argument lambdas, picked by a kind fixed
 * at construction. They cover content transitions, semantics setters, graphics layer tweaks,
 * canvas drawing and small formatters that turn a value into a string. The argument's type depends
 * on the kind, and branches that use it cast it directly, so pairing a kind with the wrong
 * argument throws ClassCastException. Semantics, layer and draw branches work by side effect and
 * return Unit, while transition and formatter branches return the value they build.
 */
package app.ui;

import fun.harshit.studymarkets.InsightsGlue;
import fun.harshit.studymarkets.handover.MarketsBackup;
import fun.harshit.studymarkets.insights.Asset;

import java.util.Arrays;

import androidx.compose.animation.AnimatedContentKt;
import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.animation.EnterExitTransitionKt;
import androidx.compose.animation.EnterTransition;
import androidx.compose.animation.ExitTransition;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.ui.geometry.CornerRadiusKt;
import androidx.compose.ui.geometry.OffsetKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.CompositingStrategy;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

public final class UiActionDispatcher implements Function1 {
    /**
     * Selects one branch for the instance's lifetime. Any value outside 0 to 28 reaches the byte
     * formatter in the default branch.
     */
    public final int kind;

    public UiActionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        // Shared return value for every branch that acts only by side effect.
        Unit unitValue = Unit.INSTANCE;
        switch (kind) {
            case 0:
                // Plain cross-fade: the arg is ignored, and the enter side uses Motion.tween(200)
                // while the exit uses Motion.tween(120).
                EnterTransition enter = EnterExitTransitionKt.fadeIn(Motion.tween(200), 0.0f);
                ExitTransition exit = EnterExitTransitionKt.fadeOut(Motion.tween(120), 0.0f);
                return AnimatedContentKt.togetherWith(enter, exit);
            case 1:
                // Cases 1, 3, 7 and 12 only set a fixed content description on the semantics
                // receiver.
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) arg, "Clear");
                return unitValue;
            case 2:
                float gap = Spacing.getUnit();
                return unitValue;
            case 3:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) arg, "Loading");
                return unitValue;
            case 4:
                // Cases 4, 5, 9 and 18 mark the node as a heading, and cases 6, 10 and 20 set the
                // same role value 0 through ComposeJvm.
                SemanticsPropertiesKt.heading((SemanticsPropertyReceiver) arg);
                return unitValue;
            case 5:
                SemanticsPropertiesKt.heading((SemanticsPropertyReceiver) arg);
                return unitValue;
            case 6:
                Role.Companion.getClass();
                ComposeJvm.setRole((SemanticsPropertyReceiver) arg, 0);
                return unitValue;
            case 7:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) arg, "Loading");
                return unitValue;
            case 8:
                return unitValue;
            case 9:
                SemanticsPropertiesKt.heading((SemanticsPropertyReceiver) arg);
                return unitValue;
            case 10:
                Role.Companion.getClass();
                ComposeJvm.setRole((SemanticsPropertyReceiver) arg, 0);
                return unitValue;
            case 11:
                // Sets the layer's compositing strategy to value 1 through ComposeJvm.
                GraphicsLayerScope layer = (GraphicsLayerScope) arg;
                CompositingStrategy.Companion.getClass();
                ComposeJvm.setCompositingStrategy(layer, 1);
                return unitValue;
            case 12:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) arg, "Loading");
                return unitValue;
            case 13:
                // The Float is cast to int, which truncates toward zero: 3.9f gives "3" and -2.7f
                // gives "-2". A null arg throws NullPointerException.
                return String.valueOf((int) ((Float) arg).floatValue());
            case 14:
                // String.valueOf turns a null arg into the text "null" instead of throwing.
                return String.valueOf(arg);
            case 15:
                return unitValue;
            case 16:
                // Rounded outline in the theme's border colour
                DrawScope borderScope = (DrawScope) arg;
                // The theme is looked up again for the corner. The corner and the stroke width are
                // both converted to pixels with this draw scope, and the corner uses the same
                // radius on both axes.
                long borderColor = Themes.current().getBorder();
                float cornerPx = ComposeJvm.toPx(borderScope, Themes.current().shapes.getCorner());
                long cornerRadius = CornerRadiusKt.CornerRadius(cornerPx, cornerPx);
                float strokeWidth = ComposeJvm.toPx(borderScope, Borders.getWidth());
                ComposeJvm.drawRoundRect(borderScope, borderColor, cornerRadius, ComposeJvm.stroke(strokeWidth));
                return unitValue;
            case 17:
                AnimatedContentTransitionScope scope = (AnimatedContentTransitionScope) arg;
                int direction;
                // The direction is +1 only when the target state is strictly greater than the
                // initial state. Equal values slide as -1.
                if (((Number) scope.getTargetState()).intValue() > ((Number) scope.getInitialState()).intValue()) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                // The enter and exit slides each get their own slideSpec and a SlideOffset that
                // carries the same direction, with a second argument of 0 for enter and 1 for
                // exit.
                FiniteAnimationSpec enterSpec = Motion.slideSpec();
                SlideOffset enterOffset = new SlideOffset(direction, 0);
                EnterTransition slideEnter = EnterExitTransitionKt.slideInHorizontally(enterSpec, enterOffset).plus(EnterExitTransitionKt.fadeIn(Motion.tween(200), 0.0f));
                FiniteAnimationSpec exitSpec = Motion.slideSpec();
                SlideOffset exitOffset = new SlideOffset(direction, 1);
                // When reduced motion is on, the exit uses snap() in place of the eased 100
                // tween. The enter side keeps its 200 fade either way.
                ExitTransition slideExit = EnterExitTransitionKt.slideOutHorizontally(exitSpec, exitOffset).plus(EnterExitTransitionKt.fadeOut(MotionPrefs.isReduced() ? AnimationSpecKt.snap(0) : AnimationSpecKt.tween(100, 0, Motion.exitEasing), 0.0f));
                return AnimatedContentKt.togetherWith(slideEnter, slideExit);
            case 18:
                SemanticsPropertiesKt.heading((SemanticsPropertyReceiver) arg);
                return unitValue;
            case 19:
                ((GraphicsLayerScope) arg).setRotationZ(180.0f);
                return unitValue;
            case 20:
                Role.Companion.getClass();
                ComposeJvm.setRole((SemanticsPropertyReceiver) arg, 0);
                return unitValue;
            case 21:
                // Backdrop gradient plus three gradient glows, only for the full backdrop
                DrawScope backdropScope = (DrawScope) arg;
                ThemeSpec theme = Themes.current();
                // Nothing is drawn unless the theme's backdrop is Full and lite mode is off.
                // Otherwise the branch just returns Unit.
                if (theme.backdrop == Backdrop.Full && !LiteMode.isOn()) {
                    float width = ComposeJvm.getWidth(ComposeJvm.getSize(backdropScope));
                    float height = ComposeJvm.getHeight(ComposeJvm.getSize(backdropScope));
                    ComposeJvm.drawRect(backdropScope, ComposeJvm.verticalGradient(theme.gradient));
                    Color[] thirdGlow = new Color[2];
                    Color[] secondGlow = new Color[2];
                    Color[] firstGlow = new Color[2];
                    // The theme's glow factor scales each glow's alpha: primary by 0.26, secondary
                    // by 0.12 and the accent by 0.13. With glow 1.0, the first glow starts at
                    // alpha 0.26.
                    float glow = theme.glowAlpha;
                    firstGlow[0] = ComposeJvm.box(ComposeJvm.copy(theme.getPrimary(), 0.26f * glow));
                    Color.Companion.getClass();
                    long transparent = ComposeJvm.transparent();
                    firstGlow[1] = ComposeJvm.box(transparent);
                    // Each glow fades from its tinted colour to transparent. For a 1000 by 2000
                    // canvas, the first glow is centred at (150, 100) with radius 900, the second
                    // at (950, 900) with radius 800, and the third at (300, 1900) with radius 850.
                    ComposeJvm.drawRect(backdropScope, ComposeJvm.radialGradient(CollectionsKt.listOf(firstGlow), OffsetKt.Offset(0.15f * width, 0.05f * height), 0.9f * width));
                    secondGlow[0] = ComposeJvm.box(ComposeJvm.copy(theme.getSecondary(), glow * 0.12f));
                    secondGlow[1] = ComposeJvm.box(transparent);
                    ComposeJvm.drawRect(backdropScope, ComposeJvm.radialGradient(CollectionsKt.listOf(secondGlow), OffsetKt.Offset(width * 0.95f, 0.45f * height), 0.8f * width));
                    // Reads the accent at index 6, so the theme's accent collection must hold at
                    // least seven entries.
                    thirdGlow[0] = ComposeJvm.box(ComposeJvm.copy(ComposeJvm.unbox((Color) theme.accents.get(6)), glow * 0.13f));
                    thirdGlow[1] = ComposeJvm.box(transparent);
                    ComposeJvm.drawRect(backdropScope, ComposeJvm.radialGradient(CollectionsKt.listOf(thirdGlow), OffsetKt.Offset(0.3f * width, height * 0.95f), width * 0.85f));
                }
                return unitValue;
            case 22:
                Object[] args = new Object[1];
                Byte value = (Byte) arg;
                args[0] = value;
                // Cases 22, 23 and 25 give two lowercase hex digits per byte. Negative bytes
                // format as unsigned, so 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(args, 1));
            case 23:
                Object[] args2 = new Object[1];
                Byte value2 = (Byte) arg;
                args2[0] = value2;
                return String.format("%02x", Arrays.copyOf(args2, 1));
            case 24:
                // Identity on strings. A non-String arg throws ClassCastException.
                return (String) arg;
            case 25:
                Object[] args3 = new Object[1];
                Byte value3 = (Byte) arg;
                args3[0] = value3;
                return String.format("%02x", Arrays.copyOf(args3, 1));
            case 26:
                // The last branches hand the arg to helpers: the asset name, a key lookup by
                // string, a description of a regex match, and MarketsBackup.formatByte for the
                // default branch.
                return ((Asset) arg).getName();
            case 27:
                return InsightsGlue.kvGet((String) arg);
            case 28:
                return MarketsBackup.describe((MatchResult) arg);
            default:
                return MarketsBackup.formatByte((Byte) arg);
        }
    }
}
