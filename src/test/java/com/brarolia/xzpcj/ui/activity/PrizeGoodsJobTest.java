/*
 * Tests of the claim-mode screen and the goods screen, each opened by its own intent.
 * PrizeFangShiActivity switches between contact and express claiming and requires an initiator for
 * contact. AddPrizeGoodActivity collects images through PhotoActivity, reorders them by drag, and
 * publishes or updates an item. Its checks and error paths, including undownloadable images and an
 * unknown item, are shown through toasts. The names helper shows the image order, and drag builds
 * the touch sequence that ItemTouchHelper reacts to.
 */
package com.brarolia.xzpcj.ui.activity;

import static com.brarolia.xzpcj.ui.activity.PrizeGoodSetJobTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.PrizePeopleAddPresenter;
import com.brarolia.xzpcj.presenter.PublishPresenter;

import org.devio.takephoto.model.TImage;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Job 9: the claim method (PrizeFangShiActivity) and goods (AddPrizeGoodActivity, PhotoActivity), opened by explicit intent. */
public class PrizeGoodsJobTest extends AppTestBase {

    @Test
    public void claimMethodTakesModeAndInitiator() {
        login("13800000009");
        Map<String, String> people = new HashMap<>();
        people.put("type", "1");
        people.put("account", "12345");
        // An initiator with account 12345 is added on the server first, so the chooser has exactly
        // one row to tick.
        call(cb -> new PrizePeopleAddPresenter("add", cb).addPrizePeople(people));
        PrizeFangShiActivity way = launch(PrizeFangShiActivity.class);
        View done = way.titleBar.getRightTv();
        tap(way, R.id.check_tv);
        tap(PrizeGoodSetJobTest.menuItem(dialog(), "联系我领奖"));
        assertEquals(View.VISIBLE, way.publisherLayout.getVisibility());
        // In contact mode the done button stays disabled until an initiator is chosen, and it is
        // enabled once one is.
        assertFalse(done.isEnabled());
        tap(way, R.id.add_tv);
        PrizePeopleManagerActivity chooser = launchNext(way, PrizePeopleManagerActivity.class);
        waitFor("the initiators", () -> chooser.recyclerView.getChildCount() == 1);
        tap(chooser.recyclerView.getChildAt(0).findViewById(R.id.check_iv));
        tap(chooser, R.id.public_title_right);
        assertEquals("12345", way.publisherTv.getText().toString());
        assertTrue(done.isEnabled());
        tap(way, R.id.check_tv);
        tap(PrizeGoodSetJobTest.menuItem(dialog(), "快递邮寄"));
        assertEquals(View.GONE, way.publisherLayout.getVisibility());
        // Switching to express hides the initiator row and sets checkState to 1. Done then
        // finishes without needing an initiator.
        assertEquals(1, way.checkState);
        tap(way, R.id.public_title_right);
        assertTrue(way.isFinishing());
    }

    @Test
    public void goodsPickedDraggedAndPublished() throws Exception {
        login("13800000019");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        AddPrizeGoodActivity goods = launch(AddPrizeGoodActivity.class);
        ((EditText) goods.findViewById(R.id.edittext)).setText("保温杯");
        tap(goods.imageList.getChildAt(0).findViewById(R.id.public_image_view));
        PhotoActivity photo = launchNext(goods, PhotoActivity.class);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        // Three files in one ClipData stand for a multi-select gallery result. The first item is
        // created with an empty label.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(png(new File(photo.getCacheDir(), "p/a.png"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(png(new File(photo.getCacheDir(), "p/b.png")))));
        clip.addItem(new ClipData.Item(Uri.fromFile(png(new File(photo.getCacheDir(), "p/c.png")))));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, data);
        // Four images means the three picked ones plus the trailing add cell, which shows up as
        // the empty last name in names.
        waitFor("the picked images", () -> goods.images.size() == 4);
        assertTrue(photo.isFinishing());
        drag(goods.imageList.getChildAt(0), goods.imageList.getChildAt(2));
        // The cell at position 0 is dragged onto position 2. That turns [a.png, b.png, c.png, ]
        // into [b.png, c.png, a.png, ], and the add cell stays last.
        assertEquals("[b.png, c.png, a.png, ]", names(goods));
        tap(goods, R.id.save_tv);
        waitFor("the publish", goods::isFinishing);
        assertEquals("发布成功", toast());
    }

    @Test
    public void goodsChecksEditingAndErrors() throws Exception {
        login("13800000029");
        AddPrizeGoodActivity empty = launch(AddPrizeGoodActivity.class);
        // The name is checked before the images, so an empty screen gets the name toast first.
        tap(empty, R.id.save_tv);
        assertEquals("请输入商品名称", toast());
        ((EditText) empty.findViewById(R.id.edittext)).setText("伞");
        tap(empty, R.id.save_tv);
        assertEquals("至少发布一张图片~", toast());
        // on an Android 11 device storage and camera open the chooser; backing out of it adds nothing
        tapOnApi30(empty, empty.imageList.getChildAt(0).findViewById(R.id.public_image_view));
        PhotoActivity photo = launchNext(empty, PhotoActivity.class);
        // A cancelled pick finishes PhotoActivity and adds nothing, so only the add cell remains.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertEquals(1, empty.images.size());
        // a saved item of nine images: no add cell until one is removed; saving downloads and uploads them again
        Map<String, File> files = new HashMap<>();
        for (int i = 1; i <= 9; i++) files.put("image" + i, png(new File(empty.getCacheDir(), "g/" + i + ".png")));
        // The item is published with nine uploaded images under the field names image1 to image9.
        // The Prize returned is then passed to AddPrizeGoodActivity as the PrizeGood extra to edit
        // it.
        Prize saved = (Prize) call(cb -> new PublishPresenter("p", cb).publish(files, Collections.singletonMap("prize_name", "伞")));
        AddPrizeGoodActivity edit = launch(AddPrizeGoodActivity.class, new Intent(photo, AddPrizeGoodActivity.class).putExtra("PrizeGood", saved));
        assertEquals(9, edit.images.size());
        // With nine images there is no add cell, so the ninth entry has a real path.
        assertFalse(edit.images.get(8).getOriginalPath().isEmpty());
        tap(edit.imageList.getChildAt(0).findViewById(R.id.public_image_view_cancel));
        // Removing an image keeps the size at 9 because an add cell takes the last place, and its
        // path is empty.
        assertEquals(9, edit.images.size());
        assertTrue(edit.images.get(8).getOriginalPath().isEmpty());
        tap(edit, R.id.save_tv);
        waitFor("the update", edit::isFinishing);
        assertEquals("修改成功", toast());
        // an image that cannot be fetched, and an item the server does not know, reach the toast
        Prize other = new Prize();
        other.setId("999");
        other.setPrize_name("伞");
        // The photo string joins a fetchable saved URL and a dead URL with "|". The dead one makes
        // the save fail before anything is uploaded.
        other.setPhoto(saved.getPhoto().split("\\|")[1] + "|" + getString(R.string.base_url) + "uploads/dead.png");
        AddPrizeGoodActivity broken = launch(AddPrizeGoodActivity.class, new Intent(photo, AddPrizeGoodActivity.class).putExtra("PrizeGood", other));
        tap(broken, R.id.save_tv);
        waitFor("the failed download", () -> "图片获取失败，请重试".equals(toast()));
        // Now every image can be fetched, but id 999 is unknown to the server. The refusal
        // re-enables the save button so that the user can try again.
        other.setPhoto(saved.getPhoto().split("\\|")[1]);
        AddPrizeGoodActivity unknown = launch(AddPrizeGoodActivity.class, new Intent(photo, AddPrizeGoodActivity.class).putExtra("PrizeGood", other));
        tap(unknown, R.id.save_tv);
        waitFor("the server's refusal", () -> "奖品不存在".equals(toast()));
        assertTrue(unknown.saveTextView.isEnabled());
    }

    static String getString(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String names(AddPrizeGoodActivity goods) {
        StringBuilder s = new StringBuilder("[");
        // The separator is added only once something follows the opening "[", so there is no
        // leading comma. An empty original path gives an empty name, which is how the add cell
        // shows up.
        for (TImage i : goods.images) s.append(s.length() > 1 ? ", " : "").append(new File(i.getOriginalPath()).getName());
        return s.append("]").toString();
    }

    /** A long press on one cell, then a move past the middle of another, as ItemTouchHelper sees a drag. */
    void drag(View from, View to) {
        View grid = (View) from.getParent();
        long down = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so the centre of the cell is computed in
        // the coordinates that the grid's dispatchTouchEvent expects.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock is moved past the long-press timeout, and idle then runs the pending long
        // press, which starts the drag.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        idle();
        // The target point is three quarters of the way across the other cell, past its middle, so
        // the helper treats the drag as crossing it and swaps.
        float tx = to.getLeft() + to.getWidth() * 0.75f, ty = to.getTop() + to.getHeight() / 2f;
        for (int i = 0; i < 2; i++) { // the first move only makes the helper take the gesture
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, tx, ty, 0));
            idle();
        }
        // The up event ends the drag, and idle lets the moves and layout that follow it run.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }
}
