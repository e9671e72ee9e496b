package com.cyvatix.mergeSdk.merge;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import com.cyvatix.mergeSdk.merge.permission.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void t() throws Exception {
        ShadowLog.stream = System.out;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new XPermission(a).permissions("android.permission.READ_PHONE_STATE").request(new PermissionListener() {
            public void onSucceed() { System.out.println("SUCC"); }
            public void onFailed() { System.out.println("FAIL"); }
            public void onNoRequest() { System.out.println("NOREQ"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("frags " + a.getFragmentManager().getFragments());
        System.out.println("last " + shadowOf(a).getLastRequestedPermission());
        android.content.Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        android.content.Intent res = new android.content.Intent()
          .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
          .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0});
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, res);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("frags " + a.getFragmentManager().getFragments());
    }
}
