/*
 * Tests of publishing a draw from ReleasePrizeActivity. The tier ids, the introduction and the
 * time reach the form as RxBus events under 177, 173 and 169. The publish button's toasts appear
 * in a fixed order of tiers, introduction, open type and time, and the preview and confirm dialog
 * lead to ReleasePrizeSucActivity, whose two buttons go home or start a new form. Drafts are
 * saved, imported from the drafts box and published. A server refusal keeps the form, and an
 * edited draft's new tiers replace its old ones.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.presenter.PrizeJieSaoDeletePresenter;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.PreferenceUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PublishJobTest extends DrawTestBase {

    /** Job 5: the checks' toasts in order, preview, publish through the confirm, back home from the success screen. */
    @Test
    public void publishADraw() {
        login("13800000005");
        String ids = tiers("手机", "耳机");
        PrizeJieSao intro = intro("新品抽奖", "欢迎参加");
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.activity_main_tab2_rl);
        ReleasePrizeActivity form = openForm(main);

        // Each tap supplies only what the previous toast asked for, which shows the checks run in
        // the order tiers, introduction, open type and time.
        tap(form.fabuTv);
        assertEquals("请设置奖项", toast());
        RxBus.getDefault().post(177, ids);
        waitFor("the tiers", () -> form.prizeAdapter.getItemCount() == 2);
        tap(form.fabuTv);
        assertEquals("请选择抽奖介绍", toast());
        RxBus.getDefault().post(173, intro);
        tap(form.fabuTv);
        assertEquals("请选择开奖方式", toast());
        pickType(form, 0);
        tap(form.fabuTv);
        assertEquals("请选择开奖时间", toast());
        // A time picked earlier that has come round (this minute) is refused.
        PreferenceUtils.put("KEY_PRIZE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        RxBus.getDefault().post(169, "今天|0");
        tap(form.fabuTv);
        assertEquals("开奖时间不能选择过去的时间", toast());
        tap(form.prizeTimeTv);
        ((NumberPicker) dialog().findViewById(R.id.dialog_time_day)).setValue(1);
        tap(dialog().findViewById(R.id.dialog_time_sure));
        assertTrue(form.prizeTimeTv.getText().toString().endsWith("(1天后)"));

        tap(form.browseTv);
        PrizeDetailActivity preview = launchNext(form, PrizeDetailActivity.class);
        assertEquals("一等奖: 手机", preview.oneNameTv.getText().toString());
        // Cancelling the preview returns to the form without publishing, and the form still
        // publishes afterwards.
        tap(preview.cancelBtn);

        tap(form.fabuTv);
        confirm();
        waitFor("the publish", form::isFinishing);
        ReleasePrizeSucActivity suc = launchNext(form, ReleasePrizeSucActivity.class);
        tap(suc.btnSecond);
        // The second success button brings MainActivity's pager back to page 0 and closes the
        // success screen.
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(suc.isFinishing());
        Prize published = list(false).get(0);
        assertEquals(2, published.getPrize().size());
    }

    /** Job 5: a draft saved by count, imported from the drafts box into a new form and published; another one started. */
    @Test
    public void draftSaveAndImport() {
        login("13800000015");
        MainActivity main = launch(MainActivity.class);
        ReleasePrizeActivity first = openForm(main);
        fill(first, tiers("手机", "耳机"), intro("周末抽奖", "快来"));
        pickType(first, 1);
        // With the open-by-count type, a draft without a people count is refused. A count of 50
        // lets it save.
        tap(first.caogaoTv);
        assertEquals("请输入开奖人数", toast());
        first.prizePeopleEt.setText("50");
        tap(first.caogaoTv);
        waitFor("the draft", first::isFinishing);
        assertEquals("保存成功|", toast());
        // Saving a draft only closes the form and starts no other activity.
        assertNull(shadowOf(first).getNextStartedActivity());

        ReleasePrizeActivity form = openForm(main);
        tap(form.titleBar.getRightTv());
        PrizeCaoGaoAddActivity box = launchNext(form, PrizeCaoGaoAddActivity.class);
        waitFor("the drafts", () -> box.adapter.getItemCount() == 1);
        tap(box.titleBar.getRightTv());
        // Importing with no draft ticked is refused, and the box stays open.
        assertEquals("请选择要导入的草稿", toast());
        tap(box.recyclerView.getChildAt(0).findViewById(R.id.check_iv));
        tap(box.titleBar.getRightTv());
        waitFor("the import", box::isFinishing);
        // The imported form shows the type text, the count 50 and the introduction title, joined
        // here with "|" for a single comparison.
        assertEquals("满人开奖|50|周末抽奖", form.prizeTypeTv.getText() + "|" + form.prizePeopleEt.getText() + "|" + form.jieSaoTv.getText());
        assertEquals(2, form.prizeAdapter.getItemCount());

        tap(form.fabuTv);
        confirm();
        waitFor("the publish", form::isFinishing);
        ReleasePrizeSucActivity suc = launchNext(form, ReleasePrizeSucActivity.class);
        tap(suc.btnFirst);
        launchNext(suc, ReleasePrizeActivity.class);
        assertTrue(suc.isFinishing());
        // After the imported draft is published, list(true) is empty and the published draw keeps
        // the count 50.
        assertTrue(list(true).isEmpty());
        assertEquals(50, list(false).get(0).getDraw_count());
    }

    /** A server refusal (the introduction deleted meanwhile) shows its message and keeps the form. */
    @Test
    public void serverRefusalShowsItsMessage() {
        login("13800000025");
        PrizeJieSao intro = intro("抽奖", "快来");
        MainActivity main = launch(MainActivity.class);
        ReleasePrizeActivity form = openForm(main);
        fill(form, tiers("手机"), intro);
        pickType(form, 1);
        form.prizePeopleEt.setText("5");
        // The introduction is deleted on the server after the form has taken it, so only the
        // server can refuse the publish. The form stays open.
        call(cb -> new PrizeJieSaoDeletePresenter("t", cb).delete(intro.getId()));
        tap(form.fabuTv);
        confirm();
        waitFor("the refusal", () -> "抽奖介绍不存在".equals(toast()));
        assertFalse(form.isFinishing());
    }

    /** An edited draft's new tiers replace all its old ones, also published from the preview; home closes the box. */
    @Test
    public void editedDraftPublishesItsNewTiers() {
        login("13800000035");
        draw(tiers("手机", "耳机"), intro("抽奖", "快来").getId(), "0", 5);
        String watch = tiers("手表");
        PrizeCaoGaoActivity box = openBox(launch(MainActivity.class), 1);
        tap(box.prizeRecycler.getChildAt(0).findViewById(R.id.edit_tv));
        ReleasePrizeActivity edit = launchNext(box, ReleasePrizeActivity.class);
        // The edit form first loads the draft's two tiers. Posting the single new tier id then
        // brings it down to one.
        waitFor("the form", () -> edit.prizeAdapter.getItemCount() == 2);
        RxBus.getDefault().post(177, watch);
        waitFor("the new tiers", () -> edit.prizeAdapter.getItemCount() == 1);
        tap(edit.browseTv);
        PrizeDetailActivity preview = launchNext(edit, PrizeDetailActivity.class);
        tap(preview.confirmBtn);
        confirm();
        waitFor("the publish", preview::isFinishing);
        tap(launchNext(preview, ReleasePrizeSucActivity.class).btnSecond);
        assertTrue(box.isFinishing() && edit.isFinishing());
        assertTrue(list(true).isEmpty());
        Prize published = list(false).get(0);
        assertEquals(1, published.getPrize().size());
        // The published draw keeps only the new tier, and its second-tier id is empty, so none of
        // the old tiers were carried over.
        assertEquals("", published.getTwo_prize_id());
    }
}
