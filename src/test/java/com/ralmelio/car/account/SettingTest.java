/*
 * Covers the settings screen. The profile entry first checks the token with the server, then opens
 * either the profile or, on refusal, login. The tests also cover the contact dialog and the call
 * it starts, logout, the version check with its update download, and how an update is handed to
 * the installer. Logout is confirmed on the device (user, preference, chat) and on the server, by
 * polling until the answer for the old token contains -98. The install tests use StrictMode to
 * prove that no file URI leaves the app.
 */
package com.ralmelio.car.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.MySettingActivity;
import com.ralmelio.car.activity.MyUserInfoActivity;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.httpclient.HttpClientHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class SettingTest extends AppTestBase {

    /**
     * The app's dialog layout shows its message in the alert_message view.
     */
    static String message(AlertDialog d) {
        TextView tv = d.findViewById(R.id.alert_message);
        return tv.getText().toString();
    }

    /** The profile entry checks the token and opens the profile; contact dialog and its call; logout. */
    @Test
    public void profileContactAndLogout() throws Exception {
        String token = login("13900000601").getToken();
        MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        a.findViewById(R.id.tvUserInfo).performClick();
        // The entry first sends a token check, so the profile opens only after that answer.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MyUserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tvContact).performClick();
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.phone), message(contact));
        // Showing the dialog also stores the number in the phone preference.
        assertEquals(a.getString(R.string.phone), PreferencesHelper.getDefault(a, "phone", ""));
        contact.findViewById(R.id.btnPositive).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI keeps the number's digits with the dashes removed.
        assertEquals("tel:" + a.getString(R.string.phone).replace("-", ""), call.getDataString());
        assertFalse(contact.isShowing());

        a.findViewById(R.id.btnExit).performClick();
        assertTrue(a.isFinishing());
        assertFalse(UserInfo.currentUser(a).isLogin());
        assertEquals("", PreferencesHelper.getDefault(a, "userinfo", ""));
        assertFalse(EMChatManager.getInstance().isConnected());
        // Logout reaches the server after the screen has finished, so the old token is polled
        // until the answer changes; an exception counts as not yet.
        String check = Utility.getAPIUrl("/api");
        await(() -> {
            try {
                return HttpClientHelper.instance().post(check, Utility.getAPIParms(UserApi.loadUserInfo(token, null)), "UTF-8").contains("-98");
            } catch (Exception e) {
                return false;
            }
        });
        // One more request after the wait confirms that the answer stays the same.
        assertTrue(HttpClientHelper.instance().post(check, Utility.getAPIParms(UserApi.loadUserInfo(token, null)), "UTF-8").contains("-98"));
    }

    /** A token that the server refuses leads to login; logged out, the profile entry is disabled. */
    @Test
    public void profileNeedsAValidLogin() throws Exception {
        MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // With no user the profile entry is disabled, so no click can start the check.
        assertFalse(a.findViewById(R.id.tvUserInfo).isEnabled());

        // The returned user's token is replaced with a value the server does not know, before the
        // screen that sends it is built.
        login("13900000602").setToken("refused");
        MySettingActivity b = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        b.findViewById(R.id.tvUserInfo).performClick();
        // The refusal arrives asynchronously, and login is started for a result.
        await(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Up to date: a message. Newer on the server: the offer, the download, and a refusal since the file is not signed as this app. */
    @Test
    public void versionCheckRefusesAnUnsignedUpdate() throws Exception {
        MySettingActivity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        TextView ver = a.findViewById(R.id.tvVerupdate);
        // The label carries the installed version, 1.0, in brackets; the server starts at the same
        // version, hence the up-to-date toast.
        assertEquals(a.getString(R.string.setting_verupdate) + "(1.0)", ver.getText().toString());
        ver.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.verupdate_new), ShadowToast.getTextOfLatestToast());

        // With the server reporting 1.1, the app's 1.0 is older, so the next check offers the
        // update.
        server.setVersion("1.1");
        try {
            ver.performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message) != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.uploadinfo), message(offer));
            offer.findViewById(R.id.btnPositive).performClick();
            AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
            // The download dialog is the one that holds a progress view.
            assertNotNull(download.findViewById(R.id.progress));
            // The downloaded file is not signed as this app, so it is refused and the user is told
            // to try later.
            await(() -> "更新失败！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(download.isShowing());
            // The refused file is removed from external storage, and no installer is started.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Restored in finally so that a failed assertion does not leave the server offering a
            // newer version.
            server.setVersion("1.0");
        }
    }

    /** The installer gets the update by a content URI that it may read, as Android 7 and later require of an intent leaving the app. */
    @Test
    public void installerReadsTheUpdateByContentUri() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        // Three known bytes let the read at the end prove that the URI leads to this very file.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        Utility.InstallApk(RuntimeEnvironment.getApplication(), apk.getPath());
        // Taken from the application's queue because InstallApk starts the installer through the
        // context it is given.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StrictMode.enableDeathOnFileUriExposure();
        try {
            install.prepareToLeaveProcess(RuntimeEnvironment.getApplication());
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // Without this grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }
}
