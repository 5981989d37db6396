package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brarolia.xzpcj.R;

import org.junit.Test;

public class CaoGaoJobTest extends DrawTestBase {

    /** Job 10: empty box, then 11 drafts over two pages; open, edit and delete one. */
    @Test
    public void draftsBox() {
        login("13800000010");
        PrizeCaoGaoActivity box = openBox(launch(MainActivity.class), 0);
        // Before any draft exists, the box must show its empty view with this exact text.
        waitFor("the empty view", () -> box.emptyScroll.getVisibility() == View.VISIBLE);
        assertEquals("暂时还没有草稿", box.emptyView.getText().toString());

        draws(11, "0");
        // Tapping the empty view reloads, now finding the eleven drafts.
        tap(box.emptyView);
        // The first page holds ten rows; the eleventh comes only with page 2.
        waitFor("page 1", () -> box.prizes.size() == 10);
        assertEquals(View.VISIBLE, box.refreshLayout.getVisibility());
        // A large scroll reaches the list's end and starts loading the next page.
        box.prizeRecycler.scrollBy(0, 100000);
        waitFor("page 2", () -> box.prizes.size() == 11);
        // A second scroll brings the footer into view; it must be the last text after the list
        // ends.
        box.prizeRecycler.scrollBy(0, 100000);
        idle();
        String shown = texts(box.prizeRecycler);
        assertTrue(shown, shown.contains("满1人自动开奖") && shown.endsWith("没有更多了|"));

        box.prizeRecycler.scrollToPosition(0);
        idle();
        View row = box.prizeRecycler.getChildAt(0);
        tap(row);
        PrizeDetailActivity detail = launchNext(box, PrizeDetailActivity.class);
        // The first row is the draft with 11 people, as the detail's text shows; the detail of a
        // draft shows no bottom layout.
        waitFor("the detail", () -> detail.oneTypeTv.getText().toString().equals("满11人自动开奖"));
        assertEquals(View.GONE, detail.bottomLayout.getVisibility());

        // The same row view is reused, and launchNext reads the activity the box started most
        // recently, so the edit screen here is checked apart from the detail.
        tap(row.findViewById(R.id.edit_tv));
        ReleasePrizeActivity edit = launchNext(box, ReleasePrizeActivity.class);
        waitFor("the form", () -> "11".equals(edit.prizePeopleEt.getText().toString()));

        tap(row.findViewById(R.id.del_tv));
        confirm();
        // After deleting, the box reloads from page 1, leaving ten drafts.
        waitFor("the reload", () -> box.prizes.size() == 10 && box.page == 1);
        assertEquals("删除成功|", toast());
        // The first listed draft now has a count of 10, so the 11-person draft is the one deleted.
        assertEquals(10, list(true).get(0).getDraw_count());
    }

    /** A failed later page keeps the list; a failed first page shows the empty view. */
    @Test
    public void failedPages() {
        login("13800000020");
        draws(11, "0");
        PrizeCaoGaoActivity box = openBox(launch(MainActivity.class), 10);
        // With the server stopped, the next-page request fails with a network error.
        server.stop();
        box.prizeRecycler.scrollBy(0, 100000);
        waitFor("the failure", () -> "网络连接失败，请检查网络".equals(toast()));
        // A failed later page leaves the ten loaded rows in place.
        assertEquals(10, box.prizes.size());
        // A refresh reloads page 1; when that fails too, the empty view replaces the list.
        box.onRefresh();
        waitFor("the empty view", () -> box.emptyScroll.getVisibility() == View.VISIBLE);
    }
}
