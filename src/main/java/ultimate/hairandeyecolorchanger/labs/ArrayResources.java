/*
 * Holds one fixed integer resource id in a static, non-final field.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class ArrayResources {
    public static int layoutResA = 2130903040;
}
