/*
 * Pairs an icon asset name with the IconVariant to draw; the one-argument constructor defaults to
 * Regular.
 */
package app.ui;

public final class IconSpec {

    public final String name;

    public final IconVariant variant;

    public IconSpec(String name) {
        this(name, IconVariant.Regular);
    }

    public IconSpec(String name, IconVariant variant) {
        this.name = name;
        this.variant = variant;
    }
}
