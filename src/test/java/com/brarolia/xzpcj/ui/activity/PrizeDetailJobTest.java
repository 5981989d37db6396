/*
 * Tests of PrizeDetailActivity in browse mode. The first test fills the publish form through
 * DrawTestBase helpers, opens the preview, checks its tiers, pictures and introduction, and
 * publishes from it. The second opens a preview for a draw id the server does not know, then shows
 * that confirming sends nothing and leaves the screen open.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrizeDetailJobTest extends DrawTestBase {

    /** Job 11: the preview shows three tiers, the first tier's pictures, the introduction; publishing from it. */
    @Test
    public void detailInBrowseModePublishes() {
        UserInfo user = login("13800000011");
        // The tiers helper returns the created tier ids as a single string, and fill then hands
        // that string to the form.
        String ids = tiers("手机", "耳机", "手表");
        ReleasePrizeActivity release = openForm(launch(MainActivity.class));
        fill(release, ids, intro("新品抽奖", "欢迎参加"));
        pickType(release, 1);
        release.prizePeopleEt.setText("30");
        tap(release.browseTv);

        PrizeDetailActivity detail = launchNext(release, PrizeDetailActivity.class);
        assertEquals(View.VISIBLE, detail.bottomLayout.getVisibility());
        assertEquals(user.getNickName(), detail.nameTv.getText().toString());
        // The open type picked at index 1 with 30 people adds the line "满30人自动开奖" after the first
        // tier only. texts appears to end each piece of text with "|".
        assertEquals("一等奖: 手机|x1份|满30人自动开奖|二等奖: 耳机|x2份|三等奖: 手表|x3份|",
                texts(detail.prizeLayout));
        assertEquals(2, ((ViewGroup) detail.banner.getChildAt(1)).getChildCount());
        waitFor("the introduction", () -> texts(detail.jieSaoList).contains("欢迎参加"));

        tap(detail.confirmBtn);
        confirm();
        waitFor("the publish", detail::isFinishing);
        launchNext(detail, ReleasePrizeSucActivity.class);
        // Publishing from the preview closes both the preview and the form it was opened from, and
        // then starts the success screen.
        assertTrue(release.isFinishing());
        assertEquals(3, list(false).get(0).getPrize().size());
    }

    /** Job 11: confirming the publish while the draw's detail is not in (here refused) sends nothing. */
    @Test
    public void publishWithoutDetailDoesNothing() {
        login("13800000012");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrizeDetailActivity.class);
        // The id "404" is one the server refuses, so the detail never loads. isBrowse puts the
        // screen in preview mode, where confirmBtn publishes.
        intent.putExtra("prizeId", "404");
        intent.putExtra("isBrowse", true);
        PrizeDetailActivity detail = launch(PrizeDetailActivity.class, intent);
        waitFor("the refusal", () -> "抽奖不存在".equals(toast()));
        tap(detail.confirmBtn);
        confirm();
        // The activity staying open is the evidence that the confirm sent no publish.
        assertFalse(detail.isFinishing());
    }
}
