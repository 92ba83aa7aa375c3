/*
 * Asks for runtime permissions and sorts the answers.
 */
package com.project.mylibrary.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 动态申请权限
 */
public class PermissionUtils {

    public interface PermissionCallBack {

        void onAllGranted(String[] permissions);

        /**
         * @param shouldShowPermissions denied, but the system may ask again
         * @param deniedPermissions     denied with "don't ask again"
         */
        void onDenied(List<Permission> shouldShowPermissions, List<Permission> deniedPermissions);
    }

    /**
     * Asks for all the permissions and calls back once, when every answer has arrived.
     */
    public static void request(Activity activity, final String[] permissions, final PermissionCallBack callBack) {
        // requestEach emits one result per permission, and buffer gathers exactly that many into
        // one list. An empty array gives buffer a count of 0, which RxJava rejects with
        // IllegalArgumentException. The activity must be a FragmentActivity, or the cast throws.
        new RxPermissions((FragmentActivity) activity).requestEach(permissions)
                .buffer(permissions.length)
                .subscribe(new Consumer<List<Permission>>() {
                    @Override
                    public void accept(List<Permission> results) {
                        List<Permission> shouldShowPermissions = new ArrayList<>();
                        List<Permission> deniedPermissions = new ArrayList<>();
                        for (Permission permission : results) {
                            // Granted permissions are ignored; only refusals are sorted.
                            if (permission.granted) {
                                continue;
                            }
                            // The rationale flag tells a refusal the system may ask about again
                            // apart from a permanent "don't ask again" one.
                            if (permission.shouldShowRequestPermissionRationale) {
                                shouldShowPermissions.add(permission);
                            } else {
                                deniedPermissions.add(permission);
                            }
                        }
                        // Example: with three permissions where one is granted, one refused with
                        // rationale and one refused permanently, onDenied gets one entry in each
                        // list.
                        if (shouldShowPermissions.isEmpty() && deniedPermissions.isEmpty()) {
                            // Gets the original array, not the results list.
                            callBack.onAllGranted(permissions);
                        } else {
                            callBack.onDenied(shouldShowPermissions, deniedPermissions);
                        }
                    }
                });
    }
}
