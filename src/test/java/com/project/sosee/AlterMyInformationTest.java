/*
 * Drives the edit-profile screen against the test server. The nickname and signature rows launch
 * the single-field editor with a type code and the current value. The editor submits and finishes
 * with result code 888, and the profile screen reloads its labels when it gets that code back. A
 * second test picks a gender from a list dialog and checks the label, the local cache and the
 * server. Calling loginPreset again at the end reads the user back from the server, so matching
 * values there show that the edits persisted beyond the cache.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.me.view.activity.AlterMyInformationActivity;
import com.project.sosee.module.me.view.activity.SimpleChangeInfoActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlterMyInformationTest extends ServerTestBase {

    /**
     * Reads a TextView's current text by id, for the label checks below.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a row and returns the editor intent it started with the current value. */
    private static Intent openEditor(AlterMyInformationActivity a, int row, int type, String value) {
        a.findViewById(row).performClick();
        // The editor is started for a result, so it is read from the for-result queue; in these
        // tests type 1 is the nickname and 2 the signature, and 0 would mean the extra is missing.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SimpleChangeInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
        assertEquals(value, intent.getStringExtra("value"));
        return intent;
    }

    private static SimpleChangeInfoActivity submit(Intent intent, String value) {
        // Building the editor from the captured intent gives it the same type and value that the
        // profile screen sent.
        SimpleChangeInfoActivity s = Robolectric.buildActivity(SimpleChangeInfoActivity.class, intent).setup().get();
        ((TextView) s.findViewById(R.id.et_change_info)).setText(value);
        s.findViewById(R.id.btn_change_info).performClick();
        return s;
    }

    private static void submitted(Intent intent, String value) {
        SimpleChangeInfoActivity s = submit(intent, value);
        // The editor finishes only after the server answers, hence the wait; 888 is the result
        // code the profile screen treats as an update.
        waitFor(s::isFinishing);
        assertEquals(888, shadowOf(s).getResultCode());
    }

    @Test
    public void editNicknameAndSignatureThenResult888ReloadsLabels() {
        loginPreset();
        AlterMyInformationActivity a = Robolectric.buildActivity(AlterMyInformationActivity.class).setup().get();
        Intent nick = openEditor(a, R.id.rl_nick_name, 1, "用户8000");
        // An empty submission must give the prompt toast and leave the editor open; the wait that
        // is satisfied at once is used before the toast is read.
        SimpleChangeInfoActivity empty = submit(nick, "");
        waitFor(() -> true);
        assertEquals("请输入后确定", latestToast());
        assertFalse(empty.isFinishing());
        // The same intent is reused, so this second editor starts from the original nickname but
        // submits the new one.
        submitted(nick, "小明");
        submitted(openEditor(a, R.id.rl_my_sign, 2, ""), "天天开心");
        UserCacheEntity cached = UserCacheUtils.getUserEntity();
        assertEquals("小明", cached.getUser_nicename());
        assertEquals("天天开心", cached.getSignature());
        // Feeding 888 back makes the profile screen reread its data; both labels change on this
        // one result even though only the nickname intent is passed.
        shadowOf(a).receiveResult(nick, 888, null);
        assertEquals("小明", text(a, R.id.tv_user_Name));
        assertEquals("天天开心", text(a, R.id.tv_user_sign));
        // Logging in again fetches the user from the server, so matching values show the edits
        // were stored there and not only in the cache.
        UserCacheEntity onServer = loginPreset();
        assertEquals("小明", onServer.getUser_nicename());
        assertEquals("天天开心", onServer.getSignature());
    }

    /**
     * Opens the gender dialog, checks the order of its two items and picks one; the choice takes
     * effect only when the positive button is pressed.
     */
    private static void pickGender(AlterMyInformationActivity a, int index) {
        a.findViewById(R.id.rl_my_sex).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("男", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("女", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickFemaleUpdatesServerCacheAndLabel() {
        loginPreset();
        AlterMyInformationActivity a = Robolectric.buildActivity(AlterMyInformationActivity.class).setup().get();
        assertEquals("男", text(a, R.id.tv_user_sex));
        pickGender(a, 1);
        waitFor(() -> "女".equals(text(a, R.id.tv_user_sex)));
        // Item 1 shows 女 and is stored as the code "2" in both the cache and the server's copy.
        assertEquals("2", UserCacheUtils.getUserEntity().getSex());
        assertEquals("2", loginPreset().getSex());
    }
}
