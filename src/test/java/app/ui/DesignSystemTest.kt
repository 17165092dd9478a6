/*
 * Checks the design system's pieces one at a time: colour parsing, the four text-size buckets,
 * type styles looked up by role name, icons by name, the direction of the page slide, and whether
 * home draws the light and dark backgrounds. The slide test builds a fake transition scope with a
 * reflection proxy and reads the resulting offset. The rendering test starts the app twice,
 * switching Robolectric to night before the second start, and compares one drawn pixel with each
 * look's background colour.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.TransitionData
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import `fun`.harshit.studymarkets.UiDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode is what makes decorView.draw rasterize real pixels, so the colour
 * comparisons in homeRendersInTheLightAndTheDarkLook depend on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DesignSystemTest {
    @Test
    fun colorParserTakesSixOrEightHexDigits() {
        // Surrounding spaces and the leading # are accepted; six digits get full alpha, so 336699
        // becomes 0xFF336699, while eight digits keep their own alpha byte, here 0x80.
        assertEquals(0xFF336699.toInt(), ColorParser.parseColor(" #336699 "))
        assertEquals(0x80336699.toInt(), ColorParser.parseColor("80336699"))
        // Three-digit shorthand, a non-hex digit and null all give null rather than a colour.
        assertNull(ColorParser.parseColor("#FFF"))
        assertNull(ColorParser.parseColor("#33669Z"))
        assertNull(ColorParser.parseColor(null))
    }

    @Test
    fun textSizesFallIntoFourBuckets() {
        // 16.9 lands in 14 while 17 lands in 18, so the edge between those two buckets lies
        // between them.
        assertEquals(14, TypeScale.roundTextSize(16.9f))
        assertEquals(18, TypeScale.roundTextSize(17f))
        assertEquals(24, TypeScale.roundTextSize(22f))
        assertEquals(32, TypeScale.roundTextSize(30f))
    }

    @Test
    fun stylesByRoleName() {
        val scale = TypographyScale(FontFamily.Default, FontFamily.Default, FontFamily.Default, 1.2f)
        val title = scale.styleByName("title")!!
        // "title" is title3, 20 points at weight 600, scaled by 1.2.
        assertEquals(24f, title.fontSize.value, 0.01f)
        assertEquals(FontWeight(600), title.fontWeight)
        // 20 falls in the 18 bucket, so its tracking is halved: -0.33 / 2 * 1.2.
        assertEquals((-0.198f).sp.value, title.letterSpacing.value, 0.001f)
        // A role name the scale does not know gives null.
        assertNull(scale.styleByName("subtitle"))
    }

    @Test
    fun iconsByNameWithTheirVariant() {
        val search = IconRegistry.iconFor("Search")
        assertNotNull(search)
        assertFalse(search!!.autoMirror)
        assertTrue(IconRegistry.iconFor("Back")!!.autoMirror)
        // Unknown names give null, and so does Play, so a name needs an entry in the registry to
        // resolve.
        assertNull(IconRegistry.iconFor("Nothing"))
        assertNull(IconRegistry.iconFor("Play"))
    }

    /** The enter offset of UiActionDispatcher's page slide (kind 17) on a 400 wide page. */
    private fun enterX(from: Int, to: Int): Int {
        // The proxy answers only the initial and target state; every other call on the scope
        // returns null, so the dispatcher's slide may only read those two.
        val scope = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnimatedContentTransitionScope::class.java)) { _, m, _ ->
            when (m.name) { "getInitialState" -> from; "getTargetState" -> to; else -> null }
        }
        val enter = (UiActionDispatcher(17).invoke(scope) as ContentTransform).targetContentEnter
        // The transition's data is reached by reflection because its getter is internal to the
        // animation library.
        val data = EnterTransition::class.java.getMethod("getData\$animation_release").invoke(enter) as TransitionData
        return data.slide!!.slideOffset(IntSize(400, 100)).x
    }

    @Test
    fun pagesSlideInFromTheSideOfTheGreaterIndex() {
        // On a 400-wide page the entering page starts 100 to the right when moving to a higher
        // index and 100 to the left when moving back, a quarter of the width either way.
        assertEquals(100, enterX(0, 2))
        assertEquals(-100, enterX(2, 0))
    }

    private fun backgroundPixel(ui: UiDriver): Int {
        val v = ui.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // The sample is 2 px from the left edge and 8 px above the bottom, where only the page
        // background is expected to show.
        return bmp.getPixel(2, v.height - 8)
    }

    @Test
    fun homeRendersInTheLightAndTheDarkLook() {
        val light = UiDriver.start()
        assertTrue(light.has("Keel Markets"))
        assertEquals(LightLook.background.toArgb(), backgroundPixel(light))

        // The qualifier change takes effect for activities started afterwards, so the second start
        // picks up the dark look.
        RuntimeEnvironment.setQualifiers("+night")
        val dark = UiDriver.start()
        assertTrue(dark.has("Keel Markets"))
        assertTrue(appTheme().isDark)
        assertEquals(DarkLook.background.toArgb(), backgroundPixel(dark))
    }
}
