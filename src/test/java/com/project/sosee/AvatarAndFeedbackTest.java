/*
 * Covers changing the avatar and sending feedback against the test server. The avatar test first
 * refuses the storage permission. With storage granted, it answers the gallery pick with a missing
 * file, then a text file, then a small green PNG. It waits until the upload is cached and the
 * green picture appears on both the profile screen and the me tab. With the server stopped, the
 * next upload gives a network-error toast. The feedback test checks the login gate, the
 * 200-character counter that enables sending, the picker's MIME filter, and a submit that closes
 * the screen.
 */
package com.project.sosee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.AlterMyInformationActivity;
import com.project.sosee.module.me.view.activity.MyOldFeedBackActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class AvatarAndFeedbackTest extends ServerTestBase {
    /**
     * Both storage permissions are granted or denied together, and the refusal answer passes one
     * result per entry.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Opaque green in ARGB; reading exactly this value at pixel (0,0) of the decoded image tells
     * the uploaded picture apart from any placeholder.
     */
    private static final int GREEN = 0xff00c000;
    private static final String[] PNG_OR_JPEG = {"image/png", "image/jpeg"};

    /** Clicks the photo row, checks the gallery pick request and answers it with the file. */
    private static void pick(Activity a, File file) {
        a.findViewById(R.id.rl_my_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertArrayEquals(PNG_OR_JPEG, pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // 1001 is the request code of the photo row's gallery pick; the result is delivered with
        // the same intent, so the activity handles it as an answer to its own request.
        assertEquals(1001, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** True once the view shows a picture decoded from the uploaded green PNG (not the placeholder). */
    private static boolean showsUpload(ImageView view) {
        // The instanceof check comes first because a placeholder drawable need not have a bitmap
        // to read.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == GREEN;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesAvatarAfterPermissionPickChecksAndQiniuUpload() throws Exception {
        loginPreset();
        Application app = (Application) app();
        // With storage denied, the first click must request permissions instead of opening the
        // gallery.
        shadowOf(app).denyPermissions(STORAGE);
        AlterMyInformationActivity a = Robolectric.buildActivity(AlterMyInformationActivity.class).setup().get();
        a.findViewById(R.id.rl_my_photo).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝，请在设置中手动赋予存储权限", latestToast());
        // After a refusal nothing else may be started, so the for-result queue is empty.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(STORAGE);
        File dir = Files.createTempDirectory("pick").toFile();
        // The file is never created, so the pick points at a path that does not exist.
        pick(a, new File(dir, "gone.png"));
        assertEquals("所选文件不存在", latestToast());
        File txt = new File(dir, "note.txt");
        // An existing file that is not an image gets a different toast than a missing one.
        Files.write(txt.toPath(), "not an image".getBytes());
        pick(a, txt);
        assertEquals("不支持的文件", latestToast());

        File png = new File(dir, "me.png");
        // An 8 by 8 bitmap filled with GREEN and saved as PNG, a lossless format, so every decoded
        // pixel is still exactly GREEN.
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(a, png);
        waitFor(() -> "修改成功".equals(latestToast()));
        // The cached avatar must be an address on the source host followed by 40 lowercase hex
        // characters, the key produced by the upload.
        assertTrue(UserCacheUtils.getUserEntity().getAvatar().matches("https://source\\.app\\.example/[0-9a-f]{40}"));
        waitFor(() -> showsUpload(a.findViewById(R.id.riv_photo)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // reopen is given the me tab button and its index 4; the avatar view found there must show
        // the same uploaded picture.
        waitFor(() -> showsUpload(reopen(main, R.id.rb_main_me, 4).findViewById(R.id.riv_user)));
        // With the server stopped, the same valid PNG now fails at the network step.
        server.stop();
        pick(a, png);
        waitFor(() -> "网络请求失败，请稍后再试".equals(latestToast()));
    }

    @Test
    public void feedbackNeedsLoginCountsTextAndSubmits() {
        // No one is logged in yet, so the feedback entry must only give a toast and start nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.rb_main_me)).performClick();
        TextView entry = main.findViewById(R.id.tv_feedback);
        entry.performClick();
        assertEquals("您尚未登录，请先登录", latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // After loginPreset, the same entry view opens the old-feedback screen.
        loginPreset();
        entry.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOldFeedBackActivity.class.getName(), open.getComponent().getClassName());
        MyOldFeedBackActivity f = Robolectric.buildActivity(MyOldFeedBackActivity.class, open).setup().get();
        EditText text = f.findViewById(R.id.et_old_feedback);
        TextView count = f.findViewById(R.id.tv_old_editStatus);
        Button send = f.findViewById(R.id.btn_old_feedback);
        // Send starts disabled and follows whether the text is empty; the counter shows length out
        // of 200, so four characters read 4/200.
        assertFalse(send.isEnabled());
        text.setText("开门很快");
        assertEquals("4/200", count.getText().toString());
        assertTrue(send.isEnabled());
        text.setText("");
        assertEquals("0/200", count.getText().toString());
        assertFalse(send.isEnabled());
        // Granting storage first lets the add-image tap go straight to the picker instead of a
        // permission request.
        shadowOf((Application) app()).grantPermissions(STORAGE);
        f.findViewById(R.id.iv_add_feedback).performClick();
        assertArrayEquals(PNG_OR_JPEG, shadowOf(f).getNextStartedActivityForResult().intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        text.setText("开门很快");
        send.performClick();
        // The screen finishes itself once the server confirms the submit.
        waitFor(() -> "提交成功".equals(latestToast()));
        assertTrue(f.isFinishing());
    }
}
