/*
 * Maps names to string resource ids, such as those passed to getString, as public static ints that
 * any code can reassign. The first group holds literal ids and the second reads them from
 * R.string. So only the second group follows the resource table when it is regenerated, and a
 * removed resource there fails at compile time rather than at lookup.
 */
package ultimate.hairandeyecolorchanger.labs;

public abstract class StringResources {
    /**
     * Letter-named fields carry no hint of their text; check the id against the string resources
     * before using one.
     */
    public static int stringA = 2131886205;
    public static int stringB = 2131886208;
    /**
     * Separate from leftEye's counterpart rightEye further down and from rightEyeTitle in the
     * R.string group; each is its own resource.
     */
    public static int leftEye = 2131886215;
    public static int stringD = 2131886216;
    public static int stringE = 2131886217;
    public static int stringF = 2131886218;
    public static int stringG = 2131886256;
    public static int stringH = 2131886327;
    public static int stringI = 2131886329;
    public static int stringJ = 2131886349;
    public static int stringK = 2131886350;
    public static int stringL = 2131886351;
    /**
     * savingMessage and savingTitle are separate ids.
     */
    public static int savingMessage = 2131886352;
    /**
     * The premiumColors message and title are separate ids.
     */
    public static int premiumColorsMessage = 2131886353;
    public static int stringO = 2131886358;
    public static int stringP = 2131886359;
    public static int stringQ = 2131886360;
    public static int rightEye = 2131886361;
    public static int saveFolder = 2131886371;
    public static int savingTitle = 2131886372;
    public static int stringU = 2131886377;
    public static int stringV = 2131886378;
    public static int stringW = 2131886382;
    public static int stringX = 2131886387;
    public static int stringY = 2131886392;
    public static int stringZ = 2131886394;
    public static int stringLowerA = 2131886080;
    public static int stringLowerB = 2131886109;
    public static int stringLowerC = 2131886110;
    public static int stringLowerD = 2131886111;
    public static int stringLowerE = 2131886112;
    /**
     * A literal id, so a renamed or removed resource is not caught here by the compiler.
     */
    public static int fitOutline = 2131886115;
    public static int stringLowerG = 2131886118;
    public static int stringLowerH = 2131886121;
    public static int stringLowerI = 2131886132;
    public static int stringLowerJ = 2131886140;
    public static int stringLowerK = 2131886166;
    public static int stringLowerL = 2131886167;
    public static int stringLowerM = 2131886169;
    public static int stringLowerN = 2131886170;
    public static int stringLowerO = 2131886171;
    public static int stringLowerP = 2131886174;
    public static int stringLowerQ = 2131886177;
    public static int stringLowerR = 2131886178;
    public static int stringLowerS = 2131886182;
    public static int stringLowerT = 2131886183;
    public static int stringLowerU = 2131886184;
    public static int stringLowerV = 2131886185;
    public static int premiumColorsTitle = 2131886195;
    public static int stringLowerX = 2131886197;
    public static int stringLowerY = 2131886198;
    public static int stringLowerZ = 2131886204;
    /**
     * Last of the literal ids; the fields below take their values from R.string.
     */
    public static int stringLowerA0 = 2131886402;
    public static int stringLowerB0 = 2131886403;
    /**
     * Field names here match the resource names, including the snake_case ones, so each can be
     * traced to its R.string entry by name.
     */
    public static int cameraError = R.string.cameraError;
    public static int detectEyeOption = R.string.detectEyeOption;
    public static int discardChangesMessage = R.string.discardChangesMessage;
    public static int editOption = R.string.editOption;
    public static int exitMessage = R.string.exitMessage;
    public static int exitTitle = R.string.exitTitle;
    public static int face_detection_progress = R.string.face_detection_progress;
    public static int free_lens_folder = R.string.free_lens_folder;
    public static int hintStep = R.string.hintStep;
    public static int hintText1 = R.string.hintText1;
    public static int hintText2 = R.string.hintText2;
    public static int hintText3 = R.string.hintText3;
    public static int hintText4 = R.string.hintText4;
    public static int hints = R.string.hints;
    public static int imageLoadFailed = R.string.imageLoadFailed;
    public static int imageNotFound = R.string.imageNotFound;
    public static int imageSaved = R.string.imageSaved;
    public static int next = R.string.next;
    public static int noChangesMessage = R.string.noChangesMessage;
    public static int noImageSelected = R.string.noImageSelected;
    public static int nothingSelected = R.string.nothingSelected;
    public static int openImageFailed = R.string.openImageFailed;
    public static int photo_load_error = R.string.photo_load_error;
    public static int photo_loading_progress = R.string.photo_loading_progress;
    public static int pleaseWait = R.string.pleaseWait;
    public static int premium_lens_folder = R.string.premium_lens_folder;
    public static int premium_lens_folder_extra = R.string.premium_lens_folder_extra;
    public static int pro_dialog_message = R.string.pro_dialog_message;
    public static int pro_dialog_title = R.string.pro_dialog_title;
    public static int progress_message = R.string.progress_message;
    public static int rateMessage = R.string.rateMessage;
    public static int rateNow = R.string.rateNow;
    public static int rateTitle = R.string.rateTitle;
    /**
     * Holds only the resource id; the text itself is read from resources at run time.
     */
    public static int rewardedAdUnitId = R.string.rewardedAdUnitId;
    public static int rightEyeTitle = R.string.rightEyeTitle;
    public static int save = R.string.save;
    public static int saveTitle = R.string.saveTitle;
    public static int save_action = R.string.save_action;
    public static int shareMessage = R.string.shareMessage;
    public static int shareSubject = R.string.shareSubject;
    public static int shareVia = R.string.shareVia;
    public static int stepTitle = R.string.stepTitle;
    public static int tab_colors = R.string.tab_colors;
    public static int tab_lenses = R.string.tab_lenses;
    public static int tab_premium = R.string.tab_premium;
    public static int tab_premium_extra = R.string.tab_premium_extra;
}
