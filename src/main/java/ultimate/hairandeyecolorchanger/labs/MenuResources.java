/*
 * Holds menu resource ids as static ints that any code can reassign; five are fixed numbers and
 * two are read from R.menu.
 */
package ultimate.hairandeyecolorchanger.labs;

/**
 * Menu resource ids for MenuInflater.inflate. FaceDetectFragment inflates faceDetectMenu.
 */
public abstract class MenuResources {
    public static int menuOption1 = 2131623936;
    public static int faceDetectMenu = 2131623937;
    public static int eyeOutlineMenu = 2131623938;
    public static int menuOption4 = 2131623939;
    public static int menuOption5 = 2131623940;
    public static int cropMenu = R.menu.crop_menu;
    public static int editorMenu = R.menu.editor_menu;
}
