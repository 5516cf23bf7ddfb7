/*
 * Checks the activity web pages opened from the free tab. Tiles and banners are clicked, and the
 * URL last loaded into the screen's WebView is read through Robolectric shadows. The WebViewClient
 * and WebChromeClient that the app set are then called directly, as a page would call them, to
 * check link handling and file input. Started activities are read from the shadow of MainActivity,
 * and results are fed back through receiveResult.
 */
package com.priratec.hundredmetres.party;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.web.HomeWebViewFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;
import com.priratec.hundredmetres.ui.web.WebViewOtherFragment;
import com.ralnoro.library.PWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J38 activity web pages: a tile asks depot/webActiveUrl for its type's page and opens it; a banner opens its url. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    @Test
    public void tilesOpenThePageOfTheirTypeAndItsAppLinksLeaveTheApp() throws Exception {
        AppDriver.loginAs("13800000381");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_jrb_module));
        WebView web = ((WebViewFragment) top(main)).getMContent();
        // The tile's page is loaded straight into the fragment's WebView.
        assertEquals("https://act.example.com/jrb", shadowOf(web).getLastLoadedUrl());

        // A tel: link is not loaded in the page but handed on as an ACTION_DIAL intent carrying
        // the same number.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // A link with another app scheme also leaves the app, as an intent whose data is that
        // link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp");
        assertEquals("alipays://platformapi/startapp", shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        idle();
        // This tile opens a different fragment type, whose WebView is read through that fragment's
        // own getter.
        click(main.findViewById(R.id.ll_elm_module));
        WebView other = ((WebViewOtherFragment) top(main)).getWebView();
        assertEquals("https://act.example.com/elm", shadowOf(other).getLastLoadedUrl());
    }

    @Test
    public void bannerWithAPageOpensItInTheBrowserView() throws Exception {
        AppDriver.loginAs("13800000382");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        ViewGroup banners = main.findViewById(R.id.vp_home_banner);
        // Stops at the first banner whose click puts the browser fragment on top, or after the
        // last banner.
        for (int i = 0; i < banners.getChildCount() && !(top(main) instanceof HomeWebViewFragment); i++) {
            click(banners.getChildAt(i).findViewById(R.id.iv_banner_image));
        }
        PWebView page = top(main).getView().findViewById(R.id.homeWebView);
        assertEquals("https://act.example.com/banner2", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /** What a page's &lt;input type="file" accept="image/*"&gt; asks for. */
    private static final class ImageInput extends WebChromeClient.FileChooserParams {
        /**
         * Asks for a single file to open; the accept types and createIntent both ask for images,
         * with no capture, title or file name hint.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test
    public void fileInputGetsThePhotoTakenOrNothingWhenCancelled() throws Exception {
        AppDriver.loginAs("13800000383");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_jrb_module));
        WebView web = ((WebViewFragment) top(main)).getMContent();
        List<Uri[]> answers = new ArrayList<>();
        // answers::add serves as the file callback, so each answer the app gives is added to
        // answers in order.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new ImageInput());
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        // Cancelling the chooser dialog still answers the callback, with an empty array.
        assertEquals(0, answers.get(0).length);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new ImageInput());
        // Camera permission is granted before the take-photo choice, so the camera intent is
        // started for a result.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs here, so the test creates the file that EXTRA_OUTPUT points to, using the
        // uri's last segment as its name in the external pictures directory.
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        assertTrue(photo.createNewFile());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // On RESULT_OK with no data, the app answers with the file uri of that output file.
        assertEquals(Uri.fromFile(photo), answers.get(1)[0]);
    }
}
