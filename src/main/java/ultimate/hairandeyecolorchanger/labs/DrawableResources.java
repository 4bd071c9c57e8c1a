/*
 * Collects drawable resource ids as static, non-final fields so that callers can refer to them
 * through one class. The lettered fields hold fixed integers. The named ones take their values
 * from R.drawable and mostly come in plain and selected pairs, so a caller can swap an icon's
 * state by choosing the other field of the pair.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class DrawableResources {
    /**
     * These 25 lettered values are plain literals, not R references.
     */
    public static int drawableA = 2131230859;
    public static int drawableB = 2131230860;
    public static int drawableC = 2131230861;
    public static int drawableD = 2131230862;
    public static int drawableE = 2131230872;
    public static int drawableF = 2131230878;
    public static int drawableG = 2131230881;
    public static int drawableH = 2131230882;
    public static int drawableI = 2131230911;
    public static int drawableJ = 2131230920;
    public static int drawableK = 2131230921;
    public static int drawableL = 2131230928;
    public static int drawableM = 2131230929;
    public static int drawableN = 2131230930;
    public static int drawableO = 2131230950;
    public static int drawableP = 2131230951;
    public static int drawableQ = 2131230954;
    public static int drawableR = 2131231036;
    public static int drawableS = 2131231037;
    public static int drawableT = 2131231041;
    public static int drawableU = 2131231042;
    public static int drawableV = 2131231059;
    public static int drawableW = 2131231060;
    public static int drawableX = 2131231061;
    public static int drawableY = 2131231062;
    /**
     * Values from here down come from the generated R class, so they match whatever ids it
     * assigns.
     */
    public static int adjustIconSelected = R.drawable.adjust_icon_selected;
    public static int brightnessIcon = R.drawable.brightness_icon;
    public static int brightnessIconSelected = R.drawable.brightness_icon_selected;
    public static int brushIcon = R.drawable.brush_icon;
    public static int brushIconSelected = R.drawable.brush_icon_selected;
    public static int colorPickerIcon = R.drawable.color_picker_icon;
    public static int colorPickerIconSelected = R.drawable.color_picker_icon_selected;
    public static int eraserIcon = R.drawable.eraser_icon;
    public static int eraserIconSelected = R.drawable.eraser_icon_selected;
    public static int eyeSelected = R.drawable.eye_selected;
    public static int eyeUnselected = R.drawable.eye_unselected;
    /**
     * hintImage1 to hintImage4 form a numbered series rather than a plain/selected pair.
     */
    public static int hintImage1 = R.drawable.hint_image1;
    public static int hintImage2 = R.drawable.hint_image2;
    public static int hintImage3 = R.drawable.hint_image3;
    public static int hintImage4 = R.drawable.hint_image4;
    /**
     * Each of the three mode icons has a _selected counterpart.
     */
    public static int ic_first_mode = R.drawable.ic_first_mode;
    public static int ic_first_mode_selected = R.drawable.ic_first_mode_selected;
    public static int ic_second_mode = R.drawable.ic_second_mode;
    public static int ic_second_mode_selected = R.drawable.ic_second_mode_selected;
    public static int ic_third_mode = R.drawable.ic_third_mode;
    public static int ic_third_mode_selected = R.drawable.ic_third_mode_selected;
    public static int listIcon = R.drawable.list_icon;
    public static int listIconSelected = R.drawable.list_icon_selected;
    public static int tabSelectedBackground = R.drawable.tab_selected_background;
}
