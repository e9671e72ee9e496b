/*
 * Checks whether an Activity holds every listed runtime permission and trims the list down to
 * those still missing.
 */
package com.lanrinex.blueclient.sp.MNNB;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.Iterator;
import java.util.LinkedList;

public class PermissionUtil {
    /**
     * Mutates its argument: granted entries are removed through the iterator, so afterwards the
     * list holds only ungranted permissions; an empty list returns true.
     */
    public static boolean checkPermissionAllGranted(
            Activity activity, LinkedList<String> permissions) {
        boolean allAgree = true;
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String per = iterator.next();
            if (ActivityCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                allAgree = false;
            } else {
                iterator.remove();
            }
        }
        return allAgree;
    }
}
