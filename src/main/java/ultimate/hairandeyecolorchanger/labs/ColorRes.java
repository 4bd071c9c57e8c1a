/*
 * Exposes color resource ids: two fixed integers and two taken from R.color.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class ColorRes {
    public static int miscResA = 2131099677;
    public static int miscResB = 2131099700;
    public static int tabTextColor = R.color.tabTextColor;
    public static int tab_accent = R.color.tab_accent;
}
