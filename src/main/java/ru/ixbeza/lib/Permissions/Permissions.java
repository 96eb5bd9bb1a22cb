package ru.ixbeza.lib.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions the app needs: storage and camera. Request codes: 4 - storage, 8 - camera.
 */
public class Permissions {

    /**
     * True when every permission the app needs is granted.
     */
    public static boolean isCheckAll(Context _Context) {
        return Storage.isGranted(_Context) && Camera.isGranted(_Context);
    }

    public static class Storage {

        /**
         * Storage is asked at run time from Android 6. From Android 10 the app writes its files
         * through MediaStore, which needs no storage permission.
         */
        public static boolean isNeedByDevice() {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
        }

        /**
         * Counts as granted wherever the device does not need the permission.
         */
        public static boolean isGranted(Context _Context) {
            if (!isNeedByDevice()) return true;
            if (_Context == null) return false;

            return ContextCompat.checkSelfPermission(_Context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Asks the system; the answer arrives in the activity's onRequestPermissionsResult.
         */
        public static void grant(Activity _Activity) {
            if (_Activity == null) return;

            ActivityCompat.requestPermissions(_Activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }

        /**
         * Opens PermissionStorageActivity, which returns 10004.
         */
        public static void showGrantActivity(Activity _Activity) {
            if (_Activity == null) return;

            _Activity.startActivityForResult(new Intent(_Activity, PermissionStorageActivity.class), 4);
        }
    }

    public static class Camera {

        /**
         * The camera is asked at run time from Android 6; before that it is granted at install.
         */
        public static boolean isNeedByDevice() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        public static boolean isGranted(Context _Context) {
            if (!isNeedByDevice()) return true;
            if (_Context == null) return false;

            return ContextCompat.checkSelfPermission(_Context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Asks the system; the answer arrives in the activity's onRequestPermissionsResult.
         */
        public static void grant(Activity _Activity) {
            if (_Activity == null) return;

            ActivityCompat.requestPermissions(_Activity, new String[]{Manifest.permission.CAMERA}, 8);
        }

        /**
         * Opens PermissionCameraActivity, which returns 10008.
         */
        public static void showGrantActivity(Activity _Activity) {
            if (_Activity == null) return;

            _Activity.startActivityForResult(new Intent(_Activity, PermissionCameraActivity.class), 8);
        }
    }
}
