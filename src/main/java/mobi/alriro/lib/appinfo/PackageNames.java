package mobi.alriro.lib.appinfo;

/**
 * Maps an app package to its folder name under external storage.
 */
public class PackageNames {

    public static String mapPackageName(String packageName) {
        if ("ir.velderex.editfilm".equals(packageName)) {
            return "SampleStudio";
        }
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
}
