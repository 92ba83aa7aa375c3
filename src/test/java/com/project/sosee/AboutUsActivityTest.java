/*
 * Checks the about-us screen under Robolectric, and the permission state set on the application
 * before setup decides which path the phone row's click takes. With the call permission granted,
 * tapping the row starts a dial intent, and the two document rows open in-app web pages. Without
 * it, the tap requests the permission, and a refusal gives a toast and starts only the permission
 * request activity.
 */
package com.project.sosee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.project.sosee.module.me.view.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void grantedCallDialsAndDocumentRowsOpenTheirPages() {
        // Granting before the activity is built makes the click dial at once instead of asking for
        // the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.rl_a3).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
        // The page-check helper from SoAndHelpPagesTest is reused with each row's expected title
        // and address.
        SoAndHelpPagesTest.assertOpensH5(activity, R.id.rl_a4, "用户协议", "https://video.app.example/portal/page/index?id=50");
        SoAndHelpPagesTest.assertOpensH5(activity, R.id.rl_a5, "隐私政策", "https://video.app.example/portal/page/index?id=49");
    }

    @Test
    public void refusedCallPermissionToastsAndDoesNotDial() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.rl_a3).performClick();
        // No permission was granted in this test, so the click records a permission request
        // instead of starting the dialer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，请在设置中手动赋予电话权限", ShadowToast.getTextOfLatestToast());
        // The only started activity is Robolectric's permission request screen; the next poll
        // returning null proves that no dial intent followed the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
