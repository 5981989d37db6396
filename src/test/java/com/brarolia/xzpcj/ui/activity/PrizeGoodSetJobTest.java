/*
 * Tests of PrizeGoodSetActivity, where up to three prize tiers are set, each with a cover, a name,
 * a count and a claim mode. A cover comes from the gallery or the camera through Robolectric's
 * activity results, and a tier can be deleted or moved up. Saving runs local checks in a fixed
 * order before the server sees anything, and a successful save hands the tiers back to the
 * ReleasePrizeActivity that opened the screen. Tiers saved earlier are re-opened through reopen,
 * which also sets the release field that these tests read afterwards. The png and menuItem helpers
 * are static so other tests can share them.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.PrizePresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ImageDownloader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 6: setting the prize tiers of a draw (PrizeGoodSetActivity, opened from ReleasePrizeActivity). */
@Config(qualifiers = "w360dp-h2000dp")
public class PrizeGoodSetJobTest extends AppTestBase {

    /**
     * Creates any missing parent folders, then writes an 8x8 black RGB image as a PNG. The file is
     * returned so that callers can build a Uri from it in one expression.
     */
    static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The row of a menu dialog (CameraHelper, ChoiceDialog) showing item. */
    static View menuItem(Dialog dialog, String item) {
        // Scans the rows of the menu for a TextView whose text equals item. contentEquals compares
        // characters, so styled CharSequence text still matches. A missing row throws
        // AssertionError so that the test fails.
        ViewGroup list = dialog.findViewById(R.id.dialog_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof TextView && item.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * getChildAt counts attached rows, not adapter positions. The two match only while every row
     * is laid out, which the tall w360dp-h2000dp screen set on the class allows for up to three
     * tiers.
     */
    View row(PrizeGoodSetActivity set, int i, int id) {
        return set.goodRecyclerView.getChildAt(i).findViewById(id);
    }

    PrizeGoodSetActivity open(ReleasePrizeActivity release) {
        tap(release, R.id.setting_prize);
        return launchNext(release, PrizeGoodSetActivity.class);
    }

    void galleryCover(PrizeGoodSetActivity set, int i) throws Exception {
        tap(row(set, i, R.id.add_photo_iv));
        fromGallery(set, i);
    }

    /**
     * The gallery menu item must start ACTION_GET_CONTENT for a result. The picked file is named
     * after the tier index, so covers for different tiers do not overwrite each other. The wait
     * ends once the tier in prizeList holds a cover file.
     */
    void fromGallery(PrizeGoodSetActivity set, int i) throws Exception {
        tap(menuItem(dialog(), "从相册选择"));
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = png(new File(set.getCacheDir(), "gallery/" + i + ".png"));
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("the gallery cover", () -> set.prizeList.get(i).getCoverImageFile() != null);
    }

    /**
     * Uses setText, which replaces the whole field at once, unlike a key-by-key insert.
     */
    void type(PrizeGoodSetActivity set, int i, int id, String text) {
        ((EditText) row(set, i, id)).setText(text);
    }

    void claim(PrizeGoodSetActivity set, int i, String mode) {
        // The view type__tv opens the claim-mode menu, and the mode is then chosen by its text.
        tap(row(set, i, R.id.type__tv));
        tap(menuItem(dialog(), mode));
    }

    void grant() {
        // Granting both permissions on the application up front lets the cover taps go straight to
        // the menu instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    @Test
    public void setPrizesAndHandIdsBack() throws Exception {
        login("13800000006");
        grant();
        ReleasePrizeActivity release = launch(ReleasePrizeActivity.class);
        PrizeGoodSetActivity set = open(release);
        galleryCover(set, 0);
        type(set, 0, R.id.item_name_et, "耳机");
        type(set, 0, R.id.item_number_et, "2");
        claim(set, 0, "快递邮寄");
        // tier 2: a cover from the camera
        tap(set, R.id.add_good_rl);
        tap(row(set, 1, R.id.add_photo_iv));
        tap(menuItem(dialog(), "拍照"));
        Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
        // The activity chooses where the photo goes through EXTRA_OUTPUT. The test writes a PNG
        // under externalCacheDir/temp using only the last segment of that Uri, and returns null
        // data, as a camera does when it was given an output Uri.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(set.getExternalCacheDir(), "temp/" + out.getLastPathSegment()));
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the camera cover", () -> set.prizeList.get(1).getCoverImageFile() != null);
        type(set, 1, R.id.item_name_et, "杯子");
        type(set, 1, R.id.item_number_et, "5");
        claim(set, 1, "联系我领奖");
        // a third tier, deleted again; the cup moves up
        tap(set, R.id.add_good_rl);
        // The third tier is empty, and deleting it needs the confirm dialog. After that the list
        // holds two tiers again.
        tap(row(set, 2, R.id.del_iv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        assertEquals(2, set.prizeList.size());
        // The up arrow on the second row swaps the cup above the headphones. The indexOf check on
        // the publish screen then confirms that order, along with the cup's claim mode.
        tap(row(set, 1, R.id.up_iv));
        tap(set, R.id.public_title_right);
        waitFor("the publish screen's tiers", () -> texts(release.prizeRv).contains("耳机"));
        assertTrue(set.isFinishing());
        String shown = texts(release.prizeRv);
        assertTrue(shown, shown.indexOf("杯子") < shown.indexOf("耳机") && shown.contains("联系我领奖"));
    }

    @Test
    public void saveChecksTierLimitPermissionAndAbandon() throws Exception {
        login("13800000016");
        PrizeGoodSetActivity set = open(launch(ReleasePrizeActivity.class));
        // camera refused: the dialog leads to the app's settings
        tap(row(set, 0, R.id.add_photo_iv));
        // The test answers the request with the permissions the activity actually asked for and
        // denies all of them. The results array has two entries, which matches a request for two
        // permissions.
        String[] asked = shadowOf(set).getLastRequestedPermission().requestedPermissions;
        set.onRequestPermissionsResult(164, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // idle runs the queued work so that the refusal dialog is showing before its text is read.
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("相机权限被拒绝"));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());
        // the save checks, in order; a blank name passes them and the server refuses it
        grant();
        // The save checks run in order: cover, then name, then count, then claim mode. Each step
        // here fixes only the field the previous toast named.
        tap(set, R.id.public_title_right);
        assertEquals("请选择奖项封面图片", toast());
        galleryCover(set, 0);
        tap(set, R.id.public_title_right);
        assertEquals("请输入奖品名称", toast());
        // A name of two spaces gets past the local name check, since the next toast is about the
        // count, while a count of "0" is refused as no count at all.
        type(set, 0, R.id.item_name_et, "  ");
        type(set, 0, R.id.item_number_et, "0");
        tap(set, R.id.public_title_right);
        assertEquals("请输入奖品数量", toast());
        type(set, 0, R.id.item_number_et, "3");
        tap(set, R.id.public_title_right);
        assertEquals("请选择领奖方式", toast());
        claim(set, 0, "快递邮寄");
        tap(set, R.id.public_title_right);
        // The blank name reaches the server, which refuses it with the same text as the local
        // check. The screen stays open.
        waitFor("the server's refusal", () -> "请输入奖品名称".equals(toast()));
        assertFalse(set.isFinishing());
        // at most three tiers
        for (int i = 0; i < 3; i++) tap(set, R.id.add_good_rl);
        assertEquals("最多添加三个奖项", toast());
        assertEquals(3, set.prizeList.size());
        // Backing out asks for confirmation before the edits are dropped, and confirming finishes
        // the screen.
        set.onBackPressed();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定要放弃编辑奖项吗？"));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        assertTrue(set.isFinishing());
    }

    @Test
    public void coverAddedAndChangedOnAndroid11() throws Exception {
        PrizeGoodSetActivity set = open(launch(ReleasePrizeActivity.class));
        tapOnApi30(set, row(set, 0, R.id.add_photo_iv));
        fromGallery(set, 0);
        tapOnApi30(set, row(set, 0, R.id.change_iv));
        assertTrue(dialog().isShowing());
        // menuItem throws if "拍照" is not offered, so this bare call asserts that the change dialog
        // includes the camera.
        menuItem(dialog(), "拍照");
    }

    /**
     * Set by reopen and read after it by the tests that use reopen.
     */
    ReleasePrizeActivity release;

    /** Tiers saved before (the second's image named by secondImg) shown on the publish screen, then opened to set again. */
    PrizeGoodSetActivity reopen(String secondImg) throws Exception {
        login("13800000026");
        Map<String, File> files = new HashMap<>();
        // Three PNGs are uploaded under the field names img1 to img3. The tier data refers to them
        // by those names: the first tier takes "img1|img2", and the second takes secondImg, which
        // may also be a URL.
        for (int i = 1; i <= 3; i++) files.put("img" + i, png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "s/" + i + ".png")));
        String data = "[{\"prize_name\":\"甲\",\"prize_number\":1,\"collar_prize\":1,\"img\":\"img1|img2\"},"
                + "{\"prize_name\":\"乙\",\"prize_number\":2,\"collar_prize\":2,\"img\":\"" + secondImg + "\"}]";
        @SuppressWarnings("unchecked")
        List<Prize> tiers = (List<Prize>) call(cb -> new PrizePresenter("p", cb).submit(files, Collections.singletonMap("data", data)));
        release = launch(ReleasePrizeActivity.class);
        // The tier ids reach the publish form as one comma-joined string posted on RxBus under
        // 177. The wait then confirms that the second tier's name is shown.
        RxBus.getDefault().post(177, tiers.get(0).getId() + "," + tiers.get(1).getId());
        waitFor("the tiers", () -> texts(release.prizeRv).contains("乙"));
        return open(release);
    }

    @Test
    public void savedTiersUploadAgainNamedInOrder() throws Exception {
        PrizeGoodSetActivity set = reopen("img3");
        type(set, 0, R.id.item_name_et, "丙");
        // the first tier's first image comes in last: the covers shown are dropped from the
        // download cache once there, and the other two images are put in it
        File cache = new File(set.getCacheDir(), "images");
        // The wait ends when two files are cached and no name containing ".tmp" is left. The cache
        // is then emptied, and the two images named by split("\\|")[1] and by the second tier are
        // fetched again. That leaves the first image to be downloaded during the save.
        waitFor("the covers cached", () -> cache.list() != null && cache.list().length == 2 && !String.join("", cache.list()).contains(".tmp"));
        for (File f : cache.listFiles()) f.delete();
        ImageDownloader.getInstance().download(set.prizeList.get(0).getPhoto().split("\\|")[1]);
        ImageDownloader.getInstance().download(set.prizeList.get(1).getPhoto());
        tap(set, R.id.public_title_right);
        waitFor("the publish screen's tiers", () -> texts(release.prizeRv).contains("丙"));
        assertTrue(set.isFinishing());
        // Saving again sends the same upload names, in the same order as the tiers and images, as
        // the first save did.
        assertEquals("img1|img2", set.prizeList.get(0).getImg());
        assertEquals("img3", set.prizeList.get(1).getImg());
    }

    @Test
    public void savedAfterRefusalNamesImagesAfresh() throws Exception {
        // A blank name makes the server refuse the first save. The second save must still name the
        // images img1|img2 and img3, not carry on the names from the refused attempt.
        PrizeGoodSetActivity set = reopen("img3");
        type(set, 0, R.id.item_name_et, "  ");
        tap(set, R.id.public_title_right);
        waitFor("the server's refusal", () -> "请输入奖品名称".equals(toast()));
        type(set, 0, R.id.item_name_et, "丙");
        tap(set, R.id.public_title_right);
        waitFor("the publish screen's tiers", () -> texts(release.prizeRv).contains("丙"));
        assertEquals("img1|img2", set.prizeList.get(0).getImg());
        assertEquals("img3", set.prizeList.get(1).getImg());
    }

    @Test
    public void missingImageReachesToast() throws Exception {
        // The second tier's image points to a file under base_url that cannot be fetched. Saving
        // then ends in the download-failure toast and keeps the screen open.
        PrizeGoodSetActivity set = reopen(RuntimeEnvironment.getApplication().getString(R.string.base_url) + "uploads/dead.png");
        tap(set, R.id.public_title_right);
        waitFor("the failed download", () -> "图片获取失败，请重试".equals(toast()));
        assertFalse(set.isFinishing());
    }
}
