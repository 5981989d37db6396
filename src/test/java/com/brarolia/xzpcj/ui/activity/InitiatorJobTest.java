/*
 * Tests for the initiator screens: adding, editing and deleting through the UI, server refusals on
 * rows deleted behind the screen's back, and the choose mode opened from the introduction editor.
 * Initiators are seeded with add(), which calls PrizePeopleAddPresenter directly. Stale rows are
 * made by deleting through PrizePeopleDeletePresenter while a screen still shows them. Rows are
 * fetched with row(), which scrolls a position into view and idles first, because only laid-out
 * positions have a view holder.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.presenter.PrizePeopleAddPresenter;
import com.brarolia.xzpcj.presenter.PrizePeopleDeletePresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Job 8: initiators (PrizePeopleManagerActivity, AddPrizePeopleActivity). */
public class InitiatorJobTest extends AppTestBase {

    @Test
    public void initiatorIsAddedEditedAndDeleted() {
        login("13800000046");
        MainActivity main = launch(MainActivity.class);
        tap(main, R.id.activity_main_tab2_rl);
        tap(main, R.id.mine_people_tv);
        PrizePeopleManagerActivity manager = launchNext(main, PrizePeopleManagerActivity.class);
        RecyclerView rv = manager.recyclerView;
        waitFor("the empty list", () -> manager.emptyLayout.getVisibility() == View.VISIBLE);
        // With no rows the title bar's right-hand action stays hidden.
        assertEquals(View.GONE, manager.titleBar.getRightTv().getVisibility());

        tap(manager, R.id.add_people_rl);
        AddPrizePeopleActivity add = launchNext(manager, AddPrizePeopleActivity.class);
        // Saving an empty number is refused with a prompt for the default account type; after
        // switching with qq_tv the prompt names the other type.
        tap(add, R.id.public_title_right);
        assertEquals("请输入微信号", toast());
        tap(add, R.id.qq_tv);
        tap(add, R.id.public_title_right);
        assertEquals("请输入QQ号", toast());
        add.numEt.setText("12345");
        add.contentEt.setText("加我领奖");
        // The preview views follow the text typed into the edit fields.
        assertEquals("12345|加我领奖", add.numTv.getText() + "|" + add.contentTv.getText());
        tap(add, R.id.public_title_right);
        waitFor("the add", add::isFinishing);
        assertEquals("添加成功", toast());
        waitFor("the new row", () -> texts(rv).startsWith("QQ号：12345|加我领奖|"));

        // The edit screen opens prefilled with the row's account type title and number.
        tap(row(rv, 0).findViewById(R.id.edit_tv));
        AddPrizePeopleActivity edit = launchNext(manager, AddPrizePeopleActivity.class);
        assertEquals("QQ号|12345", edit.numTitleTv.getText() + "|" + edit.numEt.getText());
        // Switching the type and number while editing updates the same row rather than adding one,
        // as the wait below shows.
        tap(edit, R.id.wx_tv);
        edit.numEt.setText("wx_abc");
        tap(edit, R.id.public_title_right);
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", toast());
        waitFor("the edited row", () -> texts(rv).startsWith("微信号：wx_abc|加我领奖|"));

        tap(row(rv, 0).findViewById(R.id.del_tv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        waitFor("the empty list", () -> manager.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals("已删除|", toast());
    }

    @Test
    public void initiatorServerRefusalsReachTheToast() {
        login("13800000047");
        // Seeded before the manager opens, so both rows come in its first load.
        String first = add("111"), second = add("222");
        PrizePeopleManagerActivity manager = launch(PrizePeopleManagerActivity.class);
        RecyclerView rv = manager.recyclerView;
        waitFor("two rows", () -> manager.peopleList.size() == 2);

        // Row 1 holds the initiator added first, so deleting first through the presenter makes
        // this edit's save refused.
        tap(row(rv, 1).findViewById(R.id.edit_tv));
        AddPrizePeopleActivity edit = launchNext(manager, AddPrizePeopleActivity.class);
        call(cb -> new PrizePeopleDeletePresenter("x", cb).delete(first));
        tap(edit, R.id.public_title_right);
        waitFor("the refusal", () -> "发起人不存在".equals(toast()));
        // A refused save keeps the edit screen open.
        assertTrue(!edit.isFinishing());
        tap(edit, R.id.public_title_left);

        call(cb -> new PrizePeopleDeletePresenter("x", cb).delete(second));
        // Clears the earlier toast, so the wait below cannot be satisfied by the previous
        // refusal's identical text.
        ShadowToast.reset();
        tap(row(rv, 0).findViewById(R.id.del_tv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        // Also waits for the pull-to-refresh spinner to stop, so a refused delete must end the
        // refresh.
        waitFor("the refusal", () -> "发起人不存在".equals(toast()) && !manager.swipeRefresh.isRefreshing());
    }

    /** Choose mode sends the ticked initiator, not one opened to edit since nor one deleted. */
    @Test
    public void chooserSendsTheTickedInitiator() {
        login("13800000048");
        add("111");
        add("222");
        AddPrizeJieSaoActivity intro = launch(AddPrizeJieSaoActivity.class);
        tap(intro, R.id.add_copy_iv);
        PrizePeopleManagerActivity chooser = launchNext(intro, PrizePeopleManagerActivity.class);
        waitFor("two rows", () -> chooser.peopleList.size() == 2);
        // Ticks the newer initiator, then opens the other row's editor and backs out of it;
        // confirming still sends the ticked account, 222.
        tap(row(chooser.recyclerView, 0).findViewById(R.id.check_iv));
        tap(row(chooser.recyclerView, 1).findViewById(R.id.edit_tv));
        tap(launchNext(chooser, AddPrizePeopleActivity.class), R.id.public_title_left);
        tap(chooser, R.id.public_title_right);
        assertEquals("222", IntroductionJobTest.items(intro).get(0).getData());

        tap(intro, R.id.add_copy_iv);
        PrizePeopleManagerActivity again = launchNext(intro, PrizePeopleManagerActivity.class);
        waitFor("two rows", () -> again.peopleList.size() == 2);
        tap(row(again.recyclerView, 0).findViewById(R.id.check_iv));
        // After a row is deleted the earlier tick no longer holds, so confirming gives the
        // choose-an-initiator prompt.
        tap(row(again.recyclerView, 1).findViewById(R.id.del_tv));
        tap(dialog().findViewById(R.id.dialog_confirm_sure));
        waitFor("one row", () -> again.peopleList.size() == 1);
        tap(again, R.id.public_title_right);
        assertEquals("请选择发起人", toast());
    }

    /**
     * Adds an initiator of type "1" through the presenter and returns the server's id for it.
     */
    private String add(String account) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("account", account);
        return ((PrizePeople) call(cb -> new PrizePeopleAddPresenter("a", cb).addPrizePeople(map))).getId();
    }

    /**
     * Scrolls pos into view and idles so its view holder exists before it is read.
     */
    private View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }
}
