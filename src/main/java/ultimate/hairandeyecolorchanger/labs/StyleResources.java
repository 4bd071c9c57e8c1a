/*
 * Holds one style resource id, themeStyle, as a literal static int.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class StyleResources {
    public static int themeStyle = 2132082692;
}
