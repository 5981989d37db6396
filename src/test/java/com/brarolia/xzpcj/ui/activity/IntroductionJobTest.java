/*
 * Tests for the introduction screens: building an introduction from text, small-image groups,
 * large images and contact items, reordering and saving it, editing saved ones whose photos are
 * downloaded again, paging the manager list and server refusals. Data is seeded with save(), which
 * calls SavePresenter directly with generated PNG files, and results are checked both through the
 * screen's private prizeItems list, read by reflection, and through DetailPresenter on the server.
 * Image pickers and the camera are answered by feeding results to Robolectric's activity shadows
 * or by posting the picker's RxBus event 161. rgb() downloads a served image to prove which
 * picture ended up where.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.presenter.DetailPresenter;
import com.brarolia.xzpcj.presenter.PrizePeopleAddPresenter;
import com.brarolia.xzpcj.presenter.PrizeJieSaoDeletePresenter;
import com.brarolia.xzpcj.presenter.PrizeJieSaoListPresenter;
import com.brarolia.xzpcj.presenter.SavePresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 7: introductions (PrizeJieSaoManagerActivity, AddPrizeJieSaoActivity). */
@SuppressWarnings("unchecked")
public class IntroductionJobTest extends AppTestBase {
    /**
     * A one-item text body, used where only the title matters.
     */
    static final String TEXT = "[{\"type\":1,\"data\":\"x\"}]";

    @Test
    public void introductionIsBuiltFromEveryItemKindAndSaved() throws Exception {
        login("13800000041");
        Map<String, String> qq = new HashMap<>();
        qq.put("type", "1");
        qq.put("account", "10001");
        call(cb -> new PrizePeopleAddPresenter("p", cb).addPrizePeople(qq));
        // Granted up front so the image choices open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.activity_main_tab2_rl);
        tap(main, R.id.mine_jiesao_tv);
        PrizeJieSaoManagerActivity manager = launchNext(main, PrizeJieSaoManagerActivity.class);
        waitFor("the empty list", () -> manager.emptyLayout.getVisibility() == View.VISIBLE);
        tap(manager, R.id.add_people_rl);
        AddPrizeJieSaoActivity add = launchNext(manager, AddPrizeJieSaoActivity.class);
        add.titleEdit.setText("周末抽奖");
        RecyclerView rv = add.recyclerView;

        // Adds a text item, which lands at position 0.
        tap(add, R.id.add_title_iv);
        ((TextView) row(rv, 0).findViewById(R.id.item_text_et)).setText("欢迎参加");

        // Choosing a small-image group adds item 1; tapping its first cell opens PhotoActivity,
        // whose picker result here carries two files in ClipData.
        tap(add, R.id.add_img_iv);
        tapText(dialog(), "一组小图");
        ViewGroup grid = row(rv, 1).findViewById(R.id.item_images_rv);
        tap(grid.getChildAt(0).findViewById(R.id.public_image_view));
        Activity photo = launchNext(add, PhotoActivity.class);
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(png("a")));
        clip.addItem(new ClipData.Item(Uri.fromFile(png("b"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // Two picked images plus the trailing add cell make three entries in the group's file
        // list.
        waitFor("two small images and the add cell", () -> items(add).get(1).getFileList().size() == 3);

        // A large image taken with the camera: the capture intent's EXTRA_OUTPUT uri is written
        // with a 40x30 PNG before the result comes back, as a camera app would do.
        tap(add, R.id.add_img_iv);
        tapText(dialog(), "大图");
        tapText(dialog(), "拍照");
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = add.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the large image", () -> items(add).size() == 3);

        // Confirming the chooser with nothing ticked is refused; once a row is ticked it finishes
        // and a contact item appears at position 3.
        tap(add, R.id.add_copy_iv);
        PrizePeopleManagerActivity people = launchNext(add, PrizePeopleManagerActivity.class);
        waitFor("the initiator", () -> people.recyclerView.getAdapter().getItemCount() == 1);
        tap(people, R.id.public_title_right);
        assertEquals("请选择发起人", toast());
        tap(row(people.recyclerView, 0).findViewById(R.id.check_iv));
        tap(people, R.id.public_title_right);
        assertTrue(people.isFinishing());
        assertEquals("QQ号：10001", texts(row(rv, 3).findViewById(R.id.item_contact_tv)).replace("|", ""));

        // Types are text 1, small group 2, large 3 and contact 5. Starting from [1, 2, 3, 5],
        // moving the text down gives [2, 1, 3, 5] and moving the contact up gives [2, 1, 5, 3]; a
        // new text then added at position 4 is deleted again, leaving [2, 1, 5, 3].
        tap(row(rv, 0).findViewById(R.id.down_iv));      // text below the small images
        tap(row(rv, 3).findViewById(R.id.up_iv));        // contact above the large image
        tap(add, R.id.add_title_iv);
        tap(row(rv, 4).findViewById(R.id.del_iv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        assertEquals("已移除|", toast());
        assertEquals("[2, 1, 5, 3]", types(items(add)));

        tap(add, R.id.public_title_right);
        waitFor("the save", add::isFinishing);
        waitFor("the saved row", () -> texts(manager.recyclerView).contains("周末抽奖"));
        String id = manager.jieSaoList.get(0).getId();
        // The server keeps the order; the small group's data is two URLs joined by "|", and the
        // contact's data is only the account.
        List<PrizeJieSao> saved = (List<PrizeJieSao>) call(cb -> new DetailPresenter("d", cb).getDetail(id));
        assertEquals("[2, 1, 5, 3]", types(saved));
        assertTrue(saved.get(0).getData(), saved.get(0).getData().matches("http://\\S+\\.png\\|http://\\S+\\.png"));
        assertEquals("欢迎参加", saved.get(1).getData());
        assertEquals("10001", saved.get(2).getData());
        assertTrue(saved.get(3).getData().startsWith("http://"));
    }

    /** The screen's System.currentTimeMillis() reads Robolectric's clock, so both downloads land in one millisecond. */
    @Test
    @Config(instrumentedPackages = "com.brarolia.xzpcj.ui.activity.AddPrizeJieSaoActivity")
    public void savedIntroductionIsEditedDeletedAndChosenForADraw() throws Exception {
        login("13800000042");
        // The data refers to the uploads by the keys img1 and img2 that save() gives the files,
        // here a blue and an orange image.
        String a = save("春季", "[{\"type\":2,\"data\":\"img1|img2\"},{\"type\":1,\"data\":\"你好\"}]", png("c", 0x0000FF), png("o", 0xFF8000));
        save("夏季", TEXT);
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.activity_main_publish);
        ReleasePrizeActivity release = launchNext(main, ReleasePrizeActivity.class);
        tap(release, R.id.choose_jiesao_tv);
        PrizeJieSaoManagerActivity manager = launchNext(release, PrizeJieSaoManagerActivity.class);
        RecyclerView rv = manager.recyclerView;
        // The manager lists newest first, each row followed by its edit and delete labels.
        waitFor("both introductions", () -> texts(rv).equals("夏季|编辑|删除|春季|编辑|删除|"));
        tap(manager, R.id.public_title_right);
        assertEquals("请选择抽奖介绍", toast());

        tap(row(rv, 1).findViewById(R.id.edit_tv));
        AddPrizeJieSaoActivity add = launchNext(manager, AddPrizeJieSaoActivity.class);
        assertEquals("春季", add.titleEdit.getText().toString());
        // Opening a saved introduction downloads its two small images again, which with the add
        // cell gives three entries.
        waitFor("the saved images", () -> items(add).get(0).getFileList() != null && items(add).get(0).getFileList().size() == 3);
        add.titleEdit.setText("春季二");
        tap(add, R.id.public_title_right);
        waitFor("the save", add::isFinishing);
        // After an edit the row moves to the top.
        waitFor("the edited row first", () -> texts(rv).startsWith("春季二|"));

        // Deletes the older 夏季 row, now at position 1.
        tap(row(rv, 1).findViewById(R.id.del_tv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        waitFor("the deleted row gone", () -> texts(rv).equals("春季二|编辑|删除|"));
        assertEquals("已删除|", toast());

        // Ticking and confirming hands the choice back to the draw form, which shows its title.
        tap(row(rv, 0).findViewById(R.id.check_iv));
        tap(manager, R.id.public_title_right);
        assertTrue(manager.isFinishing());
        assertEquals("春季二", release.jieSaoTv.getText().toString());
        List<PrizeJieSao> saved = (List<PrizeJieSao>) call(cb -> new DetailPresenter("d", cb).getDetail(a));
        String[] urls = saved.get(0).getData().split("\\|");
        // Both re-uploaded images keep their order and distinct colours, so neither download
        // replaced the other.
        assertEquals("blue, then orange", "[0000ff, ff8000]", "[" + rgb(urls[0]) + ", " + rgb(urls[1]) + "]");
        assertEquals("你好", saved.get(1).getData());

        // chosen again: the preselected row is sent untouched; a ticked row wins over one opened to edit
        save("秋季", TEXT);
        // The current choice is preselected, so confirming without a tap finishes the chooser at
        // once.
        tap(release, R.id.choose_jiesao_tv);
        PrizeJieSaoManagerActivity again = launchNext(release, PrizeJieSaoManagerActivity.class);
        waitFor("both rows", () -> texts(again.recyclerView).equals("秋季|编辑|删除|春季二|编辑|删除|"));
        tap(again, R.id.public_title_right);
        assertTrue(again.isFinishing());
        tap(release, R.id.choose_jiesao_tv);
        PrizeJieSaoManagerActivity third = launchNext(release, PrizeJieSaoManagerActivity.class);
        waitFor("both rows", () -> third.jieSaoList.size() == 2);
        // Ticks 秋季, opens 春季二 for editing and backs out; the ticked row is still what the confirm
        // sends.
        tap(row(third.recyclerView, 0).findViewById(R.id.check_iv));
        tap(row(third.recyclerView, 1).findViewById(R.id.edit_tv));
        tap(launchNext(third, AddPrizeJieSaoActivity.class), R.id.public_title_left);
        tap(third, R.id.public_title_right);
        assertEquals("秋季", release.jieSaoTv.getText().toString());
    }

    /** A photo that no longer downloads is dropped on opening and leaves Save usable; a refused save can be retried. */
    @Test
    public void editingSurvivesMissingPhotosAndARefusedSave() throws Exception {
        login("13800000046");
        // A group of red and green small images, a text, and a blue large image keyed as img3.
        String id = save("秋季", "[{\"type\":2,\"data\":\"img1|img2\"},{\"type\":1,\"data\":\"你好\"},{\"type\":3,\"data\":\"img3\"}]",
                png("r", 0xFF0000), png("g", 0x00FF00), png("b", 0x0000FF));
        // The first small image's served URL, reused below as one that still downloads.
        String red = ((List<PrizeJieSao>) call(cb -> new DetailPresenter("d", cb).getDetail(id))).get(0).getData().split("\\|")[0];
        // A URL under the uploads path that the test expects not to download.
        String gone = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "uploads/0.png";
        // One small image that downloads and one that doesn't, plus a large image that doesn't.
        String broken = save("冬季", "[{\"type\":2,\"data\":\"" + red + "|" + gone + "\"},{\"type\":3,\"data\":\"" + gone + "\"}]");
        AddPrizeJieSaoActivity add = launch(AddPrizeJieSaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddPrizeJieSaoActivity.class).putExtra("jieSaoId", broken).putExtra("jieSaoTitle", "冬季"));
        // The missing small image is dropped on opening: the red one plus the add cell make two
        // entries.
        waitFor("the photo left and the add cell", () -> !items(add).isEmpty() && items(add).get(0).getFileList() != null && items(add).get(0).getFileList().size() == 2);
        // The missing large image fails on save; the test waits for the Save action to be enabled
        // again and the failure toast.
        tap(add, R.id.public_title_right);
        waitFor("Save back after the failed download", () -> add.titleBar.getRightTv().isEnabled());
        assertEquals("图片获取失败，请重试", toast());

        AddPrizeJieSaoActivity edit = launch(AddPrizeJieSaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddPrizeJieSaoActivity.class).putExtra("jieSaoId", id).putExtra("jieSaoTitle", "秋季"));
        waitFor("the saved photos", () -> !items(edit).isEmpty() && items(edit).get(0).getFileList() != null && items(edit).get(0).getFileList().size() == 3);
        ((TextView) row(edit.recyclerView, 1).findViewById(R.id.item_text_et)).setText(" ");
        tap(edit, R.id.public_title_right);
        waitFor("the refusal", () -> "请输入文字".equals(toast()));
        ((TextView) row(edit.recyclerView, 1).findViewById(R.id.item_text_et)).setText("你好呀");
        tap(edit, R.id.public_title_right);
        waitFor("the save", edit::isFinishing);
        List<PrizeJieSao> saved = (List<PrizeJieSao>) call(cb -> new DetailPresenter("d", cb).getDetail(id));
        // Both small images and the blue large image survive the re-save unchanged.
        assertEquals(2, saved.get(0).getData().split("\\|").length);
        assertEquals("你好呀", saved.get(1).getData());
        assertEquals("0000ff", rgb(saved.get(2).getData()));
    }

    /** On Android 10 to 12 the image choices open once storage and camera are granted. */
    @Test
    public void imageChoicesOpenWithStorageOnAndroid11() {
        AddPrizeJieSaoActivity add = launch(AddPrizeJieSaoActivity.class);
        // tapOnApi30 taps the image button under API 30; choosing a small group then adds one item
        // of type 2.
        tapOnApi30(add, add.findViewById(R.id.add_img_iv));
        tapText(dialog(), "一组小图");
        assertEquals("[2]", types(items(add)));
    }

    /** The colour at the middle of an image the server serves. */
    static String rgb(String url) throws Exception {
        // Reads the centre pixel and drops the alpha byte, so an opaque blue pixel 0xFF0000FF
        // becomes "0000ff".
        BufferedImage image = ImageIO.read(new java.net.URL(url));
        return String.format("%06x", image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
    }

    @Test
    public void managerPagesTenAtATimeStopsAtTheEndAndShowsRefusals() {
        login("13800000043");
        // Saved first, so it is the oldest and ends up last in the list.
        String first = save("第0个", TEXT);
        for (int i = 1; i <= 10; i++) save("第" + i + "个", TEXT);
        PrizeJieSaoManagerActivity manager = launch(PrizeJieSaoManagerActivity.class);
        RecyclerView rv = manager.recyclerView;
        // The first page holds the 10 newest, starting with 第10个.
        waitFor("the first page", () -> manager.jieSaoList.size() == 10);
        assertTrue(texts(rv).startsWith("第10个|"));
        rv.scrollBy(0, 100000);
        // The second page adds the remaining one; position 11, after the 11 rows, is the
        // end-of-list footer.
        waitFor("the last page", () -> manager.jieSaoList.size() == 11);
        assertEquals("没有更多了|", texts(row(rv, 11)));
        // One more request comes back empty; the following scroll starts no request and page stays
        // at 2.
        rv.scrollBy(0, 100000);
        waitFor("the empty page's answer", () -> !manager.swipeRefresh.isRefreshing());
        rv.scrollBy(0, 100000);
        assertTrue(!manager.swipeRefresh.isRefreshing());
        assertEquals(11, manager.jieSaoList.size());
        assertEquals(2, manager.page);

        // The oldest introduction, at row 10, is deleted on the server before the UI delete, so
        // the UI delete is refused.
        call(cb -> new PrizeJieSaoDeletePresenter("x", cb).delete(first));
        tap(row(rv, 10).findViewById(R.id.del_tv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        waitFor("the refusal", () -> "抽奖介绍不存在".equals(toast()));
    }

    @Test
    public void introductionSaveChecksAndServerRefusals() throws Exception {
        login("13800000045");
        // Saved under another account, then the test switches users.
        String others = save("别人的", TEXT);
        login("13800000044");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        AddPrizeJieSaoActivity add = launch(AddPrizeJieSaoActivity.class);
        RecyclerView rv = add.recyclerView;
        // Checks run in order: missing title, then empty text, then a small group with no images.
        tap(add, R.id.public_title_right);
        assertEquals("请填写模版名称", toast());
        add.titleEdit.setText("规则");
        tap(add, R.id.add_title_iv);
        tap(add, R.id.public_title_right);
        assertEquals("请输入文字", toast());
        ((TextView) row(rv, 0).findViewById(R.id.item_text_et)).setText("一");
        tap(add, R.id.add_img_iv);
        tapText(dialog(), "一组小图");
        tap(add, R.id.public_title_right);
        assertEquals("请上传小图", toast());

        // three picked fill the group (no add cell); removing one brings the add cell back
        ViewGroup grid = row(rv, 1).findViewById(R.id.item_images_rv);
        tap(grid.getChildAt(0).findViewById(R.id.public_image_view));
        // The add cell of an empty group lets the picker choose up to 3.
        assertEquals(3, shadowOf(add).getNextStartedActivity().getIntExtra("num", 0));
        ArrayList<Image> images = new ArrayList<>();
        for (String name : new String[]{"d", "e", "f"}) images.add(new Image(0, name, png(name).getPath(), true));
        // Event 161 delivers the picker's selection; three images fill the group, so no add cell
        // remains and the third entry has a path.
        RxBus.getDefault().post(161, images);
        List<TImage> group = items(add).get(1).getFileList();
        waitFor("three small images", () -> group.size() == 3 && !TextUtils.isEmpty(group.get(2).getOriginalPath()));
        tap(row(rv, 1).<ViewGroup>findViewById(R.id.item_images_rv).getChildAt(0).findViewById(R.id.public_image_view_cancel));
        // Removing one brings the add cell back, so the size stays 3 and the last entry has an
        // empty original path.
        assertEquals(3, items(add).get(1).getFileList().size());
        assertTrue(TextUtils.isEmpty(items(add).get(1).getFileList().get(2).getOriginalPath()));
        // with a newer empty group below, the first group's add cell still allows just one more
        tap(add, R.id.add_img_iv);
        tapText(dialog(), "一组小图");
        tap(row(rv, 1).<ViewGroup>findViewById(R.id.item_images_rv).getChildAt(2).findViewById(R.id.public_image_view));
        // With two images in the first group, its add cell allows just one more even though a
        // newer empty group sits below it.
        assertEquals(1, shadowOf(add).getNextStartedActivity().getIntExtra("num", 0));
        tap(row(rv, 2).findViewById(R.id.del_iv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));

        // without images a list of two texts is saved once
        tap(row(rv, 1).findViewById(R.id.del_iv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        tap(add, R.id.add_title_iv);
        ((TextView) row(rv, 1).findViewById(R.id.item_text_et)).setText("二");
        tap(add, R.id.public_title_right);
        waitFor("the save", add::isFinishing);
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        page.put("limit", "10");
        // Exactly one introduction for this user, so the save ran once.
        assertEquals(1, ((List<?>) call(cb -> new PrizeJieSaoListPresenter("l", cb).getList(page))).size());

        // another user's introduction can be neither opened nor saved over
        Intent intent = new Intent(add, AddPrizeJieSaoActivity.class).putExtra("jieSaoId", others).putExtra("jieSaoTitle", "别人的");
        AddPrizeJieSaoActivity edit = launch(AddPrizeJieSaoActivity.class, intent);
        // Opening another user's introduction is refused, and saving over it is refused too while
        // the screen stays open with Save enabled.
        waitFor("the detail refusal", () -> "抽奖介绍不存在".equals(toast()));
        edit.titleEdit.setText("改");
        tap(edit, R.id.public_title_right);
        waitFor("the save refusal", () -> "无权操作".equals(toast()));
        assertTrue(!edit.isFinishing() && edit.titleBar.getRightTv().isEnabled());
    }

    /** Saves an introduction as the screen does; returns its id. */
    String save(String title, String json, File... images) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("data", json);
        Map<String, File> files = new HashMap<>();
        for (int i = 0; i < images.length; i++) files.put("img" + (i + 1), images[i]);
        return ((PrizeJieSao) call(cb -> new SavePresenter("s", cb).save(images.length == 0 ? null : files, map))).getId();
    }

    static List<PrizeJieSao> items(AddPrizeJieSaoActivity add) {
        // Reads the screen's private prizeItems list by reflection.
        return (List<PrizeJieSao>) readField(add, "prizeItems");
    }

    static String types(List<PrizeJieSao> items) {
        StringBuilder out = new StringBuilder();
        // Joins the item types as "[2, 1, 5, 3]".
        for (PrizeJieSao item : items) out.append(out.length() == 0 ? "" : ", ").append(item.getType());
        return "[" + out + "]";
    }

    static Object readField(Object target, String name) {
        try {
            // getDeclaredField only searches the object's exact class, not its superclasses; any
            // reflection failure becomes an AssertionError.
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row at pos, scrolled into view. */
    View row(RecyclerView rv, int pos) {
        // Scrolls pos into view and idles so its view holder exists before it is read.
        rv.scrollToPosition(pos);
        idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    void tapText(android.app.Dialog dialog, String text) {
        List<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a view
        // whose whole text equals text; with no match the error lists the dialog's texts.
        dialog.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (text.equals(((TextView) view).getText().toString())) { tap(view); return; }
        throw new AssertionError("no " + text + " in " + texts(dialog.getWindow().getDecorView()));
    }

    static File png(String name) throws Exception {
        // A black image.
        return png(name, 0);
    }

    static File png(String name, int rgb) throws Exception {
        // A 20x20 PNG of one colour in the cache directory; a second call with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
        return file;
    }
}
