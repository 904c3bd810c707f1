/*
 * Maps a package name to a display name: one package name gives the shared constant string, and
 * any other gives a default.
 */
package mobi.alriro.lib.instatextview.textview;

public class AppNames {

    /**
     * All twelve constants hold the same text, so whichever branch matches, callers get the same
     * name.
     */
    public static final  String MagoVideo="DJ MiX";
    public static final String QuickGrid="DJ MiX";
    public static final String QuickSquare="DJ MiX";
    public static final String CollageMaker="DJ MiX";
    public static final String SquickQuick="DJ MiX";
    public static final String Bananacam="DJ MiX";
    public static final String MyMovie="DJ MiX";
    public static final String FoodCamera="DJ MiX";
    public static final String CameraGo="DJ MiX";
    public static final String FotoCollage="DJ MiX";
    public static final String MyCollage="DJ MiX";
    public static final String FunnyCollage="DJ MiX";



    /**
     * Checks run in order, and the first match returns. A null argument throws a
     * NullPointerException at the first equals call.
     */
    static public String  getAppName(String pag){
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return MagoVideo;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return QuickGrid;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return QuickSquare;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return CollageMaker;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return SquickQuick;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return Bananacam;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return MyMovie;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return FoodCamera;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return CameraGo;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return FotoCollage;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return MyCollage;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return FunnyCollage;
        if (pag.equals("com.virayesh.miix.ahangmp3"))
            return "ViDeOEditor";
        
        // Returned for any package name that matches none of the checks above.
        return "samplestudio";
    }
}
