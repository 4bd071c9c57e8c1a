/*
 * Holds animation resource ids as static fields that other classes read by name. The first eight
 * hold fixed integers and the last seven take their values from R.anim. None is final, so any
 * caller can reassign them.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class AnimRes {
    public static int animAttrA = 2130771980;
    public static int animAttrB = 2130771981;
    public static int animAttrC = 2130772012;
    public static int animAttrD = 2130772013;
    public static int animAttrE = 2130772014;
    public static int animAttrF = 2130772015;
    public static int enterAnim = 2130772016;
    public static int exitAnim  = 2130772017;
    public static int eyeSwitchBack = R.anim.eye_switch_back;
    public static int eyeSwitchIn = R.anim.eye_switch_in;
    public static int eyeSwitchOut = R.anim.eye_switch_out;
    public static int fadeIn = R.anim.fade_in;
    public static int fadeOut = R.anim.fade_out;
    public static int slideIn = R.anim.slide_in;
    public static int slideOut = R.anim.slide_out;
}
