/*
 * Lets the user choose how a prize is collected: express mail (checkState 1) or contact-me
 * (checkState 2), which also needs a chosen publisher account. The title bar's right "完成" button
 * stays disabled until the choice is complete. Clicks arrive through onViewClick, while the choice
 * dialog and the people picker report back through the RxBus subscriptions check and choosePeople.
 * Those subscriptions are registered in initData and unregistered in onDestroy. checkState,
 * selectedPeople and the right button's enabled look are the state the two handlers keep in step;
 * both title buttons simply finish the activity.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ChoiceDialog;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

public class PrizeFangShiActivity extends BaseActivity2 {


    PublicTitle titleBar;
    TextView checkTv;
    RelativeLayout publisherLayout;
    ImageView publisherIv;
    TextView publisherTv;
    TextView addTv;

    PrizePeople selectedPeople;
    /**
     * Stays 0 until check() handles a dialog choice.
     */
    int checkState = 0;// 1 快递邮寄 2 联系我领奖



    @Override
    protected int getLayoutId() {
        return R.layout.activity_prize_fangshi;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onViewClick(View v, Object data) {
        // The left and right title buttons both just call finish.
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_title_right) {
            finish();
        } else if (id == R.id.check_tv) {
            // The dialog is built with code 168, the same code check() subscribes to.
            new ChoiceDialog(this, 168).show();
        } else if (id == R.id.add_tv) {
            Intent intent = new Intent(this, PrizePeopleManagerActivity.class);
            // The picker screen is opened in choose mode; a chosen person arrives later in
            // choosePeople.
            intent.putExtra("isChoose", true);
            startActivity(intent);
        }
    }

    /**
     * Position 0 picks mail: it hides the publisher row and always enables Done. Position 1 picks
     * contact-me: it shows the row and disables Done only when no person is chosen yet. Any other
     * position changes nothing.
     */
    @RxSubscribe(code = 168, observeOnThread = EventThread.MAIN)
    public void check(int position) {
        if (position == 0) {
            checkState = 1;
            checkTv.setText("快递邮寄");
            publisherLayout.setVisibility(View.GONE);
            titleBar.getRightTv().setEnabled(true);
            titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
            ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
        } else if (position == 1) {
            checkState = 2;
            checkTv.setText("联系我领奖");
            publisherLayout.setVisibility(View.VISIBLE);
            // If a person was already chosen, the button keeps the enabled red look that
            // choosePeople gave it.
            if (selectedPeople == null) {
                titleBar.getRightTv().setEnabled(false);
                titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_9c9c9c));
                ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_ededed);
            }
        }
    }


    /**
     * Shows the account and an icon picked by type: 1 gives the qq icon and every other value
     * gives the wx icon. Done is enabled whatever checkState currently is.
     */
    @RxSubscribe(code = 178, observeOnThread = EventThread.MAIN)
    public void choosePeople(PrizePeople prizePeople) {
        selectedPeople = prizePeople;
        publisherTv.setText(selectedPeople.getAccount());
        if (selectedPeople.getType() == 1) {
            publisherIv.setImageResource(R.mipmap.qq_people_s);
        } else {
            publisherIv.setImageResource(R.mipmap.wx_people_s);
        }

        titleBar.getRightTv().setEnabled(true);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
    }

    /**
     * 注册RxBus
     */
    @Override
    public void initData() {
        // Without this, the handlers for codes 168 and 178 never run; onDestroy undoes it.
        RxBus.getDefault().register(this);
    }

    /**
     * 点击
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(checkTv, this);
        ClickUtils.setOnClick(addTv, this);
    }

    /**
     * 初始化
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // Binds the views that initListener and the bus handlers use, so it must run before them.
        titleBar = findViewById(R.id.public_title_fl);
        checkTv = findViewById(R.id.check_tv);
        publisherLayout = findViewById(R.id.faqiren_rl);
        publisherIv = findViewById(R.id.faqiren_iv);
        publisherTv = findViewById(R.id.faqiren_tv);
        addTv = findViewById(R.id.add_tv);

        ShapeUtils.setShapeBackground(publisherLayout, 0, 0, 4, R.color.color_f6f6f6);

        titleBar.setRightText(0, "完成");
        titleBar.getRightTv().setTextSize(13);
        // Done starts disabled and grey; check or choosePeople enable it.
        titleBar.getRightTv().setEnabled(false);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_9c9c9c));
        titleBar.getRightTv().setPadding(DensityUtils.dp2px(14), DensityUtils.dp2px(8), DensityUtils.dp2px(14), DensityUtils.dp2px(8));
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_ededed);
        // The left icon is cleared so the bar shows the text "取消" in its place.
        titleBar.setLeftIcon(0, 0);
        titleBar.setLeftText(0, "取消");
        titleBar.getLeftIv().setTextColor(getResources().getColor(R.color.color_222222));
        titleBar.getLeftIv().setTextSize(14);
        titleBar.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * 网络
     */
    @Override
    public void onRequestStart(String presenterTag) {
    }

    /**
     * The network callbacks are left empty here.
     */
    @Override
    public void onRequestError(String presenterTag, String code, String msg) {
    }

    @Override
    public void onRequestFinish(String presenterTag) {
    }

    @Override
    public void onRequestSuccess(String presenterTag, Object data) {
    }

}
