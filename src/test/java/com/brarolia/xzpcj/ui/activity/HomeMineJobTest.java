/*
 * End-to-end tests of the main screen's home and mine tabs, run against the test server. Each test
 * logs a phone number in, seeds draws through DrawTestBase's presenter helpers, launches
 * MainActivity and then drives it by taps. Lists fill asynchronously, so every check on a list
 * first waits for its adapter count. The first test covers the home list, its reload on RxBus
 * event 183, the detail screen, the mine tab's entries, logout and phone-code login; the second
 * covers the empty view and paging.
 */
package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.dialog.LoginPromptDialog;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.widget.PublicSwipeRecyclerView;

import org.junit.Test;

public class HomeMineJobTest extends DrawTestBase {

    /** Job 15: home lists published draws, reloads on 183, opens one; mine's user and entries, following logout in the settings and phone login. */
    @Test
    public void homeAndMineTabs() {
        String nickname = login("13800000016").getNickName();
        String intro = intro("抽奖", "快来").getId();
        // One published draw (count 5) and one draft (count 6): only the published one reaches the
        // home list, so the wait below expects exactly one row.
        draw(tiers("手机"), intro, "1", 5);
        draw(tiers("耳机"), intro, "0", 6);
        MainActivity main = launch(MainActivity.class);
        RecyclerView home = ((PublicSwipeRecyclerView) main.findViewById(R.id.home_list)).getRecyclerView();
        waitFor("the home list", () -> home.getAdapter().getItemCount() == 1);
        // Created after the list has loaded, so it only shows up once the 183 post makes the home
        // tab reload, which takes the count from 1 to 2.
        draw(tiers("手表"), intro, "1", 7);
        RxBus.getDefault().post(183, "");
        waitFor("the reload", () -> home.getAdapter().getItemCount() == 2);
        // Lets the RecyclerView lay out its children before getChildAt(0) is read.
        idle();
        // The newest draw, the 手表 tier with a count of 7, sits at the top.
        assertEquals("手表|满7人自动开奖|", texts(home.getChildAt(0)));
        tap(home.getChildAt(0));
        PrizeDetailActivity detail = launchNext(main, PrizeDetailActivity.class);
        waitFor("the detail", () -> "一等奖: 手表".equals(detail.oneNameTv.getText().toString()));

        tap(main, R.id.activity_main_tab2_rl);
        TextView name = main.findViewById(R.id.mine_name_tv);
        assertEquals(nickname, name.getText().toString());
        tap(main, R.id.mine_caogao_tv);
        launchNext(main, PrizeCaoGaoActivity.class);
        tap(main, R.id.mine_jiesao_tv);
        launchNext(main, PrizeJieSaoManagerActivity.class);
        tap(main, R.id.mine_people_tv);
        launchNext(main, PrizePeopleManagerActivity.class);
        tap(main, R.id.mine_setting_tv);
        SettingActivity setting = launchNext(main, SettingActivity.class);
        tap(setting, R.id.activity_setting_login_out);
        // The third menu row is the one that confirms logout; the settings screen then finishes.
        tap(((ViewGroup) dialogWith("退出登录").findViewById(R.id.dialog_menu_list)).getChildAt(2));
        waitFor("the logout", setting::isFinishing);
        // The same name view captured before logout now shows the login prompt text, so the mine
        // tab updates without a relaunch.
        assertEquals("点击登录", name.getText().toString());
        tap(main, R.id.activity_main_tab2_rl);
        tap(main, R.id.mine_caogao_tv);
        // While logged out, the drafts entry shows a LoginPromptDialog instead of opening the
        // drafts box.
        assertTrue(dialog() instanceof LoginPromptDialog && dialog().isShowing());
        dialog().dismiss();
        tap(main, R.id.mine_user_rl);
        LoginActivity login = launchNext(main, LoginActivity.class);
        tap(login, R.id.account_login);
        PhoneLoginActivity phone = launchNext(login, PhoneLoginActivity.class);
        LoginJobTest.type(phone.mobileEditText, "13800000016");
        tap(phone.getCodeTextView);
        Dialog code = dialogWith("验证码已发送至");
        waitFor("the code sent", () -> "验证码已发送".equals(toast()));
        ((EditText) code.findViewById(R.id.dialog_phone_login_code_et)).setText(server.lastSmsCode("13800000016"));
        tap(code.findViewById(R.id.dialog_phone_login_sure_tv));
        waitFor("the login", phone::isFinishing);
        // Logging in again with the same number restores the nickname from the first login in the
        // same view.
        assertEquals(nickname, name.getText().toString());
    }

    /** The home tab: empty view with its reload button, then pages of 10 to the end. */
    @Test
    public void homePagesToTheEnd() {
        login("13800000026");
        MainActivity main = launch(MainActivity.class);
        PublicSwipeRecyclerView list = main.findViewById(R.id.home_list);
        waitFor("the empty view", () -> texts(list).contains("还没有进行中的抽奖"));
        // Eleven published draws (counts 1 to 11) are created after the empty view showed; tapping
        // its text reloads the list.
        draws(11, "1");
        tap(list.findViewById(R.id.public_empty_view_tv));
        RecyclerView home = list.getRecyclerView();
        waitFor("page 1", () -> home.getAdapter().getItemCount() == 10);
        // Scrolling far past the end loads page 2, which holds only the 11th draw.
        home.scrollBy(0, 100000);
        waitFor("page 2", () -> home.getAdapter().getItemCount() == 11);
        home.scrollBy(0, 100000);
        idle();
        // Newest first, so position 10 is the oldest draw, the one with a count of 1.
        assertEquals("手机|满1人自动开奖|", texts(home.getLayoutManager().findViewByPosition(10)));
    }
}
