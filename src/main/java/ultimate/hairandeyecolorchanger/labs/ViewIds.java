package ultimate.hairandeyecolorchanger.labs;

/**
 * Int constants for view ids. The fields are public static but not final. They are read at each
 * use, any code can reassign them, and since they are not compile-time constants they cannot serve
 * as switch case labels. Declaration order carries no meaning.
 */
public abstract class ViewIds {
    public static int id7f090093 = 2131296403;
    public static int id7f090095 = 2131296405;
    public static int id7f090096 = 2131296406;
    public static int id7f0900a5 = 2131296421;
    public static int id7f0900a6 = 2131296422;
    public static int id7f0900a7 = 2131296423;
    public static int id7f0900a8 = 2131296424;
    public static int id7f0900bc = 2131296444;
    public static int id7f0900cf = 2131296463;
    public static int id7f0900d0 = 2131296464;
    public static int id7f0900d1 = 2131296465;
    public static int id7f0900d5 = 2131296469;
    public static int id7f0900d6 = 2131296470;
    public static int id7f0900d7 = 2131296471;
    public static int id7f0900d8 = 2131296472;
    public static int id7f0900d9 = 2131296473;
    public static int id7f0900da = 2131296474;
    public static int id7f0900db = 2131296475;
    public static int id7f0900e7 = 2131296487;
    public static int id7f0900e9 = 2131296489;
    public static int id7f0900f0 = 2131296496;
    public static int id7f0900f9 = 2131296505;
    public static int id7f0900fb = 2131296507;
    public static int id7f0900fc = 2131296508;
    public static int id7f0900fd = 2131296509;
    public static int id7f0900fe = 2131296510;
    public static int id7f090009 = 2131296265;
    public static int id7f090047 = 2131296327;
    public static int id7f090048 = 2131296328;
    public static int id7f09004a = 2131296330;
    public static int id7f09005b = 2131296347;
    public static int id7f09005c = 2131296348;
    public static int id7f090063 = 2131296355;
    public static int id7f090065 = 2131296357;
    public static int id7f090068 = 2131296360;
    public static int id7f09006b = 2131296363;
    public static int id7f090071 = 2131296369;
    public static int id7f090072 = 2131296370;
    public static int id7f090073 = 2131296371;
    public static int id7f090074 = 2131296372;
    public static int id7f090076 = 2131296374;
    public static int id7f090087 = 2131296391;
    public static int id7f090089 = 2131296393;
    public static int id7f09008a = 2131296394;
    public static int id7f09008b = 2131296395;
    public static int id7f09008c = 2131296396;
    public static int id7f09008d = 2131296397;
    public static int id7f09008e = 2131296398;
    public static int id7f09008f = 2131296399;
    public static int id7f090090 = 2131296400;
    public static int id7f090091 = 2131296401;
    public static int id7f090092 = 2131296402;
    public static int id7f09018e = 2131296654;
    public static int id7f09018f = 2131296655;
    public static int id7f090190 = 2131296656;
    public static int id7f09019b = 2131296667;
    public static int id7f0901a3 = 2131296675;
    public static int id7f0901a4 = 2131296676;
    public static int id7f0901a6 = 2131296678;
    public static int id7f0901a8 = 2131296680;
    public static int id7f0901ab = 2131296683;
    public static int id7f0901ad = 2131296685;
    public static int id7f0901b4 = 2131296692;
    public static int id7f0901de = 2131296734;
    public static int id7f0901e3 = 2131296739;
    public static int id7f0901e5 = 2131296741;
    public static int id7f0901e6 = 2131296742;
    public static int id7f0901ed = 2131296749;
    public static int id7f0901ee = 2131296750;
    public static int id7f0901ef = 2131296751;
    public static int id7f0901f0 = 2131296752;
    public static int id7f0901f1 = 2131296753;
    public static int id7f0901f2 = 2131296754;
    public static int id7f0901f3 = 2131296755;
    public static int id7f0901f4 = 2131296756;
    public static int id7f0901f5 = 2131296757;
    public static int id7f0901f6 = 2131296758;
    public static int id7f0901f7 = 2131296759;
    public static int id7f0900ff = 2131296511;
    public static int id7f0901f8 = 2131296760;
    public static int id7f090100 = 2131296512;
    public static int id7f090213 = 2131296787;
    public static int id7f090101 = 2131296513;
    public static int id7f090218 = 2131296792;
    public static int id7f090103 = 2131296515;
    public static int id7f09022e = 2131296814;
    public static int id7f090104 = 2131296516;
    public static int id7f090239 = 2131296825;
    public static int id7f090109 = 2131296521;
    public static int id7f09023e = 2131296830;
    public static int id7f09010a = 2131296522;
    public static int id7f09024f = 2131296847;
    public static int id7f090114 = 2131296532;
    public static int id7f090258 = 2131296856;
    public static int id7f090116 = 2131296534;
    public static int id7f090259 = 2131296857;
    public static int id7f090117 = 2131296535;
    public static int id7f09011a = 2131296538;
    public static int id7f09011b = 2131296539;
    public static int id7f090124 = 2131296548;
    public static int id7f09012e = 2131296558;
    /**
     * Container that showEyeSelector adds the "selectEye" fragment to; changing it changes where
     * that fragment appears.
     */
    public static int fragmentContainer = 2131296562;
    public static int id7f09014b = 2131296587;
    public static int id7f09014d = 2131296589;
    public static int id7f09014e = 2131296590;
    public static int id7f09014f = 2131296591;
    public static int id7f090150 = 2131296592;
    public static int id7f090154 = 2131296596;
    public static int id7f090155 = 2131296597;
    public static int id7f090156 = 2131296598;
    public static int id7f09017d = 2131296637;
    public static int id7f09017f = 2131296639;
    public static int id7f090189 = 2131296649;
}
