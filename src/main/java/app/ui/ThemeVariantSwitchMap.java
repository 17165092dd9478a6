/*
 * Builds a table sized to ThemeVariant's constants whose first three slots hold 1, 2 and 3. Slots
 * are filled by fixed index rather than by each constant's ordinal, and any further slots stay 0.
 */
package app.ui;

public abstract class ThemeVariantSwitchMap {

    public static final int[] $SwitchMap$app$ui$ThemeVariant;

    static {
        int[] map = new int[ThemeVariant.values().length];
        try {
            ThemeVariant variant = ThemeVariant.Primary;
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThemeVariant variant = ThemeVariant.Primary;
            map[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ThemeVariant variant = ThemeVariant.Primary;
            map[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$ui$ThemeVariant = map;
    }
}
