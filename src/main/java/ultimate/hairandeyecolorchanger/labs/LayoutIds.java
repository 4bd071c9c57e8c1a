/*
 * Holds layout resource IDs as static ints: hex-named fields carry fixed numbers, and descriptive
 * fields either alias one of them or take their value from R.layout.
 */
package ultimate.hairandeyecolorchanger.labs;

/**
 * Abstract with only static members, so it cannot be instantiated directly and serves as a holder
 * of constants.
 */
public abstract class LayoutIds {
    /**
     * These fields are public and not final, so any code can reassign them at run time.
     */
    public static int layout7f0c001c = 2131492892;
    public static int layout7f0c001d = 2131492893;
    public static int layout7f0c001f = 2131492895;
    public static int layout7f0c0020 = 2131492896;
    public static int layout7f0c0021 = 2131492897;
    public static int layout7f0c0022 = 2131492898;
    public static int layout7f0c0026 = 2131492902;
    public static int layout7f0c0027 = 2131492903;
    public static int layout7f0c0028 = 2131492904;
    public static int layout7f0c0029 = 2131492905;
    public static int layout7f0c002a = 2131492906;
    public static int layout7f0c003c = 2131492924;
    public static int layout7f0c003e = 2131492926;
    public static int layout7f0c003f = 2131492927;
    public static int layout7f0c0040 = 2131492928;
    public static int layout7f0c0041 = 2131492929;
    public static int layout7f0c0042 = 2131492930;
    public static int layout7f0c0043 = 2131492931;
    public static int layout7f0c0045 = 2131492933;
    public static int layout7f0c0046 = 2131492934;
    public static int layout7f0c0047 = 2131492935;
    public static int layout7f0c004d = 2131492941;
    public static int layout7f0c007c = 2131492988;
    public static int layout7f0c0096 = 2131493014;
    public static int layout7f0c0098 = 2131493016;
    public static int layout7f0c0099 = 2131493017;
    /**
     * Each alias copies its hex field's value when the class initializes; reassigning the hex
     * field later does not change the alias.
     */
    public static int colorPickerFragment = layout7f0c001d;
    public static int eyeSizeFragment = layout7f0c0026;
    public static int selectionFragment = layout7f0c0029;
    public static int faceDetectFragment = layout7f0c003c;
    public static int colorBrightnessFragment = layout7f0c003e;
    public static int faceDetectHint = layout7f0c0041;
    public static int eyeOutlineHint = layout7f0c0042;
    public static int moreAppsItem = layout7f0c0045;
    public static int eyeOutlineFragment = layout7f0c004d;
    public static int lensListFragment = layout7f0c0098;
    /**
     * These read their IDs from R.layout when the class initializes, instead of holding fixed
     * numbers.
     */
    public static int adjustFragment = R.layout.adjust_fragment;
    public static int cropFragment = R.layout.crop_fragment;
    public static int cropLayout = R.layout.crop_layout;
    public static int editorFragment = R.layout.editor_fragment;
    public static int fragmentColorList = R.layout.fragment_color_list;
    public static int fragment_editor = R.layout.fragment_editor;
    public static int hintDialog = R.layout.hint_dialog;
    public static int imageitem_lens = R.layout.imageitem_lens;
    public static int imageitem_lens_static = R.layout.imageitem_lens_static;
    public static int takeImageLayout = R.layout.take_image_layout;
}
