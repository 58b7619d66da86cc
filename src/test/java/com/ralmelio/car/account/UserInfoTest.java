/*
 * Drives the profile screen. Each row shows a value of the logged-in user and opens a dialog whose
 * input is filtered and then saved to the server, and the row updates when the answer comes. The
 * avatar flow runs the picker or the camera, then the crop, then shows a round bitmap and uploads
 * it; the upload stores the image URL on the server and in the local user. The camera test
 * recreates the screen from saved state after clearing a static field. It shows that the photo's
 * URI survives a lost process and passes StrictMode's file URI checks.
 */
package com.ralmelio.car.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MyUserInfoActivity;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.widgets.LeftRightView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics give real pixels for the round-avatar check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AppTestBase {

    static String right(Activity a, int id) {
        // A LeftRightView row shows its value in the right text view.
        return ((LeftRightView) a.findViewById(id)).getTvRight().getText().toString();
    }

    /** Opens the dialog of a row and answers its input field. */
    static EditText edit(Activity a, int row) {
        a.findViewById(row).performClick();
        // The input field lives in the dialog that the row click has just shown.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etContent);
    }

    static void submit() {
        // Presses the positive button of the latest dialog, the one that edit opened last.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPositive).performClick();
    }

    /** Nickname and mileage saved through their dialogs; a picked, cropped logo shown round and uploaded. */
    @Test
    public void editsNicknameMileageAndLogo() throws Exception {
        login("13900000701");
        MyUserInfoActivity a = Robolectric.buildActivity(MyUserInfoActivity.class).setup().get();
        assertEquals("13900000701", right(a, R.id.myPhone));
        // Before any nickname is set, the row shows the mobile with only the first three and last
        // four digits kept.
        assertEquals("139****0701", right(a, R.id.myNickname));
        assertEquals("未选择", right(a, R.id.myCartype));
        assertEquals("0公里", right(a, R.id.myDrive));

        edit(a, R.id.myNickname).setText("Speedy");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        submit();
        // The dialog closes on submit, but the row changes only once the server answers.
        assertFalse(dialog.isShowing());
        await(() -> right(a, R.id.myNickname).equals("Speedy"));
        assertEquals("Speedy", server.user("13900000701").get("nickname").getAsString());
        edit(a, R.id.myDrive).setText("1200");
        submit();
        await(() -> right(a, R.id.myDrive).equals("1200公里"));
        assertEquals("1200", UserInfo.currentUser(a).getDrive_distance());
        assertEquals("1200", server.user("13900000701").get("drive_distance").getAsString());

        a.findViewById(R.id.rlLogo).performClick();
        // tvOne is the gallery choice of the avatar dialog; tvTwo, used in the camera test, is the
        // camera.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvOne).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked image's URI is passed on unchanged as the crop input.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        Bitmap picked = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // The crop answers with its bitmap in the data extra, here 120 by 120 and all red.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgLogo)).getDrawable()).getBitmap();
        // The centre keeps the picked colour, while the corner pixel at (2, 2) is clear.
        assertEquals(Color.RED, shown.getPixel(60, 60));
        assertEquals(0, Color.alpha(shown.getPixel(2, 2))); // round
        // Uploaded avatars are stored under the server's own images path, and the file name ends
        // with the mobile, as the next assertion checks.
        String prefix = "http://127.0.0.1:" + server.port() + "/images/u";
        await(() -> server.user("13900000701").get("logo").getAsString().startsWith(prefix));
        assertTrue(server.user("13900000701").get("logo").getAsString().endsWith("_13900000701.png"));
        assertEquals(server.user("13900000701").get("logo").getAsString(), UserInfo.currentUser(a).getLogo());
    }

    /** The input filters, the empty-input toast, and a value that the server refuses. */
    @Test
    public void dialogsFilterAndRefuseInput() throws Exception {
        login("13900000702");
        MyUserInfoActivity a = Robolectric.buildActivity(MyUserInfoActivity.class).setup().get();
        EditText nickname = edit(a, R.id.myNickname);
        nickname.setText("abcdefghijklmnopqrstuvwxyz0123");
        // The nickname filter keeps the first 24 of the 30 characters.
        assertEquals(24, nickname.length());

        EditText km = edit(a, R.id.myDrive);
        assertEquals("", km.getText().toString()); // the server's "0" has a leading zero
        km.setText("1234567");
        // Mileage takes at most 6 digits, so the seventh is dropped.
        assertEquals("123456", km.getText().toString());
        km.setText("105");
        // 105 is accepted, so a zero inside the number is allowed.
        assertEquals("105", km.getText().toString());
        km.setText("");
        // Empty input is refused before any request: a toast appears, and the dialog stays open
        // for another try.
        submit();
        assertEquals("请输入公里数", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // This value gets past the dialog, but the server refuses it, so neither the screen nor
        // the server changes.
        km.setText("12a");
        submit();
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0公里", ((LeftRightView) a.findViewById(R.id.myDrive)).getTvRight().getText().toString());
        assertEquals("0", server.user("13900000702").get("drive_distance").getAsString());
    }

    /** The camera writes, and the crop screen reads, the photo by a URI that may leave the app (Android 7 on); the photo is found when the screen comes back after the process went. */
    @Test
    public void cameraPhotoOutlivesTheProcess() throws Exception {
        login("13900000703");
        // With storage mounted, the camera choice gives the photo an output URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MyUserInfoActivity> c = Robolectric.buildActivity(MyUserInfoActivity.class).setup();
        c.get().findViewById(R.id.rlLogo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvTwo).performClick();
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The photo is written at the path behind the output URI, as a camera would do before
        // answering.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {1});
        Bundle saved = new Bundle();
        // Saving state and then destroying the screen is what Android does before it kills a
        // background process.
        c.saveInstanceState(saved).pause().stop().destroy();
        // Clearing the static field leaves the saved bundle as the only place the photo's name can
        // come from.
        ReflectionHelpers.setStaticField(MyUserInfoActivity.class, "fileNameCamera", null); // a new process
        MyUserInfoActivity a = Robolectric.buildActivity(MyUserInfoActivity.class).setup(saved).get();
        // The camera answers with no data, since the photo already sits at the output URI.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The crop receives the very URI that was given to the camera, recovered from the saved
        // state.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        StrictMode.enableDeathOnFileUriExposure();
        try {
            camera.migrateExtraStreamToClipData(a);
            camera.prepareToLeaveProcess(a);
            crop.intent.prepareToLeaveProcess(a);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // The crop screen can read the photo only if the read grant is set.
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
