package co.za.valrotra.dynamis;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Hands the answer to a permission request on to its callback.
 */
public class PermissionUtil {

    public interface PermissionsCallBack {
        void permissionsGranted();

        void permissionsDenied();
    }

    /**
     * Granted when every requested permission was granted; denied otherwise, also when the
     * request was cancelled and no results came back.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionsCallBack callBack) {
        boolean Granted = grantResults.length > 0;
        for (int Result : grantResults) {
            if (Result != PackageManager.PERMISSION_GRANTED) {
                Granted = false;
            }
        }
        if (Granted) {
            callBack.permissionsGranted();
        } else {
            callBack.permissionsDenied();
        }
    }
}
