/*
 * Edits every profile field and the avatar from the Mine tab's user-info page, then reads the user
 * back from the API to check what was saved. Pickers are driven by pick, which gathers the
 * NumberPickers of the latest dialog depth-first, sets them in that order and confirms. The avatar
 * flows stand in for the album picker or the camera: they write a small JPEG, build the activity
 * the app started with Robolectric, feed its result back, and then run the crop page through crop.
 * Toasts and the page on top are read through AppDriver.
 */
package com.priratec.hundredmetres.mine;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hjq.permissions.Permission;
import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.Gallery;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.model.UserInfoEntity;
import com.priratec.hundredmetres.ui.CropAvatarActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.person.EditNameFragment;
import com.priratec.hundredmetres.ui.person.UserInfoFragment;
import com.renvafen.albums.selector.AlbumSelectorActivity;
import com.renvafen.albums.selector.bean.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J9 edit the profile: nickname, sex, region, school, enrollment year and avatar, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The text of a view of the top page (the Mine tab under it has views of the same ids). */
    private static String text(MainActivity main, int id) {
        // Looks the id up in the top fragment's own view, because main.findViewById could return
        // the Mine tab's view that has the same id.
        return ((TextView) top(main).requireView().findViewById(id)).getText().toString();
    }

    /** Sets the latest picker's wheels to the values and confirms. */
    private static void pick(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(root, wheels);
        // Wheels are set in the order collect found them, so values[i] goes to the i-th picker.
        // With fewer values the remaining wheels keep their defaults, an empty call confirms all
        // defaults, and more values than wheels throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        click(withText(root, "确定"));
    }

    private static void collect(View view, List<NumberPicker> into) {
        // A NumberPicker is itself a ViewGroup, so it is matched first and its inner views are not
        // searched.
        if (view instanceof NumberPicker) into.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Runs the crop page the app started and hands its answer back. */
    private static void crop(ShadowActivity shadow) {
        // Takes the latest intent started for result, which is expected to be the crop request.
        // Building CropAvatarActivity with that intent runs the crop, and its result code and
        // intent are then replayed to the main activity as if the crop page had returned.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropAvatarActivity.class, cropIntent).setup().get();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Idling lets the main activity handle the result before the assertions read the API.
        AppDriver.idle();
    }

    private static void writePhoto(OutputStream out) throws Exception {
        // The try-with-resources block closes the stream, so callers pass a fresh stream and do
        // not close it themselves.
        try (OutputStream stream = out) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    @Test
    public void everyFieldIsSavedAndUserInfoReturnsIt() throws Exception {
        AppDriver.loginAs("13800000092");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.ll_user_info));
        assertTrue(top(main) instanceof UserInfoFragment);

        click(main.findViewById(R.id.fl_set_name));
        assertTrue(top(main) instanceof EditNameFragment);
        // Clearing the input and submitting shows the empty-name toast instead of saving.
        click(main.findViewById(R.id.iv_input_clear));
        click(main.findViewById(R.id.tv_submit));
        assertEquals("请输入您的昵称", AppDriver.toast());
        ((EditText) main.findViewById(R.id.et_user_name)).setText("小周同学");
        click(main.findViewById(R.id.tv_submit));
        assertEquals("小周同学", text(main, R.id.tv_user_name));

        click(main.findViewById(R.id.fl_set_sex));
        // Wheel index 1 shows the second sex label, which is saved as sex 2 (checked below), so
        // the wheel index and the stored value differ by one.
        pick(1);
        assertEquals("女", text(main, R.id.tv_user_sex));
        click(main.findViewById(R.id.fl_set_school));
        // Before a region is chosen, the school picker refuses to open and only shows a toast.
        assertEquals("所选区域暂无学校入驻", AppDriver.toast());
        click(main.findViewById(R.id.fl_set_district));
        // Sets the province, city and district wheels. District index 3 gives the shown district
        // and the area code 110108 checked at the end.
        pick(0, 0, 3);
        assertEquals("北京市-北京市-海淀区", text(main, R.id.tv_user_district));
        click(main.findViewById(R.id.fl_set_school));
        pick(1);
        assertEquals("示例理工学院", text(main, R.id.tv_user_school));
        click(main.findViewById(R.id.fl_study_year));
        // With no values, the year wheel's default is confirmed, and that default is expected to
        // be the current year.
        pick();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year, text(main, R.id.tv_study_year));

        // Granting storage makes the album choice start the picker directly instead of asking for
        // permission.
        shadowOf(main.getApplication()).grantPermissions(Permission.Group.STORAGE);
        click(main.findViewById(R.id.ll_set_avatar));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        ShadowActivity shadow = shadowOf(main);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "photo.jpg");
        writePhoto(new FileOutputStream(photo));
        // Setting Gallery.photo and registering the provider make the album page's MediaStore
        // query return this one file.
        Gallery.photo = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity picker = Robolectric.buildActivity(AlbumSelectorActivity.class, album).setup().get();
        GridView grid = picker.findViewById(R.id.gv_album);
        // The grid fills asynchronously, and the wait ends once the first cell is laid out.
        AppDriver.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(photo.getPath(), ((Album) grid.getAdapter().getItem(0)).path);
        click(grid.getChildAt(0).findViewById(R.id.iv_album_thumb));
        // Replays the picker's result to the main activity, which then starts the crop page that
        // crop handles.
        shadow.receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
        crop(shadow);

        UserInfoEntity saved = AppDriver.api().getUserInfo().blockingFirst().getData();
        assertEquals("小周同学", saved.getNickname());
        assertEquals(2, saved.getSex());
        assertEquals("110108", saved.getArea_code());
        assertEquals("示例理工学院", saved.getSchool_name());
        assertEquals(year, saved.getEnrollment_year());
        // The head image must now be an uploaded address, and the message argument shows the
        // actual value if the check fails.
        assertTrue(saved.getHead_image(), saved.getHead_image().startsWith("http://files.example/uploads/"));
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        AppDriver.loginAs("13800000095");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.ll_user_info));
        // Only the camera permission is granted, since the camera choice is all this test
        // exercises.
        shadowOf(main.getApplication()).grantPermissions(Permission.CAMERA);
        click(main.findViewById(R.id.ll_set_avatar));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        ShadowActivity shadow = shadowOf(main);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the app's picture folder, shared through its FileProvider
        // Writes the photo where the camera would: a file in the external pictures directory named
        // after the last segment of the output Uri.
        writePhoto(new FileOutputStream(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment())));
        // The result is RESULT_OK with no data, so the app has to read the photo from the
        // EXTRA_OUTPUT location it chose.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        AppDriver.idle();
        crop(shadow);
        String avatar = AppDriver.api().getUserInfo().blockingFirst().getData().getHead_image();
        assertTrue(avatar, avatar.startsWith("http://files.example/uploads/"));
    }
}
