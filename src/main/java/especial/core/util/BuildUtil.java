/*
 * Decides whether animations are allowed by comparing the device SDK level with a minimum read
 * from AppConfig, which defaults to 23. init() must run first: before it, both values are 0, so
 * allowAnimation() returns true.
 */
package especial.core.util;

import android.os.Build;

public class BuildUtil {

    private static int BUILDVERSION;
    private static int MIN_BUILDVERSION;

    public static void init(){

        MIN_BUILDVERSION = Integer.parseInt(AppConfig.getInstance().get("app_animation_min_version","23"));
        BUILDVERSION = Build.VERSION.SDK_INT;
    }

    public static int getBUILDVERSION() {
        return BUILDVERSION;
    }

    public static int getMIN_BUILDVERSION() {
        return MIN_BUILDVERSION;
    }

    public static boolean allowAnimation(){
        return BUILDVERSION>=MIN_BUILDVERSION;
    }
}
