/*
 * Exposes dimension resource ids through static, non-final fields: six fixed integers and five
 * taken from R.dimen.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class DimenIds {
    public static int dimenA = 2131165335;
    public static int dimenB = 2131165350;
    public static int dimenC = 2131165351;
    public static int dimenD = 2131165357;
    public static int dimenE = 2131165358;
    public static int dimenF = 2131165371;
    /**
     * These named entries mirror the R.dimen names one to one.
     */
    public static int crossStrokeWidth = R.dimen.crossStrokeWidth;
    public static int eyeHandleRadius = R.dimen.eyeHandleRadius;
    public static int eyePreviewSize = R.dimen.eyePreviewSize;
    public static int handleStrokeWidth = R.dimen.handleStrokeWidth;
    public static int labelTextSize = R.dimen.labelTextSize;
}
