/*
 * Gathers static helpers for storing and installing files and for working with other installed
 * apps. The storage directory depends on the app's target SDK: the Downloads folder under
 * app-specific external storage, or a lz_ad_dir subfolder of internal files, and file paths are
 * built inside it. installApk hands a file to the system installer through a view intent, taking
 * its content URI authority from getFileProviderAuthority on Android N and later. Most methods
 * catch every exception, print it and return an empty string or nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class AppFileUtils {

    /**
     * Returns the directory path, creating its last level when absent; "" for a null context or
     * when the chosen base directory is unavailable.
     */
    public static String getAdDir (Context context) {
        if (context == null) {
            return "";
        }
        String dirPath = "";
        try {
            // The branch follows the app's targetSdkVersion, not the SDK level of the running
            // device.
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                // getExternalFilesDir returns null when shared storage is not available, so that
                // case yields "".
                File fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (fileDir == null) {
                    return "";
                }
                dirPath = fileDir.getPath();
            } else {
                dirPath = context.getFilesDir().getPath();
                if (TextUtils.isEmpty(dirPath)) {
                    return "";
                }
                dirPath = dirPath + "/lz_ad_dir";
            }
            File dirFile = new File(dirPath);
            if (!dirFile.exists()){
                dirFile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }
    
    /**
     * Resolves the same directory as getAdDir, then appends "/" and fileName; a null fileName is
     * appended as the text "null".
     */
    public static String getAdFilePath (Context context, String fileName) {
        if (context == null) {
            return "";
        }
        String dirPath = "";
        try {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                File fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (fileDir == null) {
                    return "";
                }
                dirPath = fileDir.getPath();
            } else {
                dirPath = context.getFilesDir().getPath();
                if (TextUtils.isEmpty(dirPath)) {
                    return "";
                }
                dirPath = dirPath + "/lz_ad_dir";
            }
            File dirFile = new File(dirPath);
            if (!dirFile.exists()){
                dirFile.mkdir();
            }
            // If an exception is thrown earlier, the directory path is returned without the file
            // name.
            dirPath = dirPath + "/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath;
    }

    /**
     * On N and later the file must sit under a path the FileProvider exposes, otherwise
     * getUriForFile throws and the exception is only printed.
     */
    public static void installApk(Context context, File file)
    {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
                // Gives the receiving installer read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list scan compares names case-insensitively; a package it misses is looked up by exact
     * name, and NameNotFoundException leaves the result false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packageInfos == null) {
            return false;
        }
        boolean isInstalled = false;
        for (PackageInfo packageInfo : packageInfos) {
            if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
                isInstalled = true;
                break;
            }
        }

        // not in the installed list: try a direct lookup
        if (!isInstalled) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    /**
     * Opens this app's page in the system settings, where the user grants permissions.
     */
    public static void openInstallSettings(Context context) {
        // The package: URI names this app, so the settings screen opens on its details.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    /**
     * Resolves the launcher activities of the package and starts the first one in a new task; an
     * unknown package or an empty result list throws inside the try, so nothing is launched.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String activityPackage = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent=new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(activityPackage, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Package name plus ".fileprovider", for example "a.b" gives "a.b.fileprovider"; it must match
     * the authority declared for the FileProvider.
     */
    public static String getFileProviderAuthority(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName() + ".fileprovider";
    }
}
