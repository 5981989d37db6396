/*
 * Shows one lottery prize: the owner header, a photo banner for the first prize, up to three prize
 * tiers and a list of template blocks, and in browse mode offers to publish it. Data comes from
 * the intent. A prize id triggers a PrizeDetailPresenter fetch, while a passed Prize is bound at
 * once and its template blocks are fetched by template id through DetailPresenter. Callbacks are
 * routed by tag, and bindPrize fills the views from the prize field. Publishing goes through a
 * confirm dialog with code 187, the code the release subscriber listens for; on success it posts
 * code 183, opens ReleasePrizeSucActivity and closes ReleasePrizeActivity and itself.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.bean.PrizeSucBean;
import com.brarolia.xzpcj.presenter.DetailPresenter;
import com.brarolia.xzpcj.presenter.PrizeDetailPresenter;
import com.brarolia.xzpcj.presenter.ReleasePrizePresenter;
import com.brarolia.xzpcj.common.adapter.PrizeJieSaoAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.Banner;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.ui.widget.ViewPagerLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽奖明细
 */

public class PrizeDetailActivity extends BaseActivity2 {

    PublicTitle titleBar;

    ImageView headIv;

    TextView nameTv;

    TextView signTv;

    RelativeLayout prizeLayout;

    Banner banner;

    TextView oneNameTv;

    TextView oneNumTv;

    TextView oneTypeTv;

    RelativeLayout twoLayout;

    ImageView twoIv;

    TextView twoNameTv;

    TextView twoNumTv;

    RelativeLayout threeLayout;

    ImageView thirdPrizeIv;

    TextView thirdPrizeNameTv;

    TextView thirdPrizeNumTv;


    RelativeLayout jieSaoLayout;

    RecyclerView jieSaoList;

    LinearLayout bottomLayout;

    TextView cancelBtn;

    TextView confirmBtn;


    /**
     * Tag strings route presenter callbacks in onRequestSuccess; each presenter is built with its
     * own tag in initData.
     */
    String detailTag = "PrizeDetailPresenter";
    PrizeDetailPresenter detailPresenter;

    String releaseTag = "ReleasePrizePresenter";
    ReleasePrizePresenter releasePresenter;

    String jieSaoTag = "PrizeJieSaoDetailPresenter";
    DetailPresenter jieSaoPresenter;

    PrizeJieSaoAdapter jieSaoAdapter;

    /**
     * Raw template blocks from the jieSao request; they are converted to Prize.TemplateBean before
     * reaching the adapter.
     */
    private List<PrizeJieSao> jieSaoItems = new ArrayList<>();

    /**
     * prizeId and prize both come from the intent; either, both or neither may be set, and
     * initData starts a request for each one present.
     */
    String prizeId;

    private Prize prize;

    private ConfirmDialog dialog;

    boolean isBrowse = false;//是否浏览，浏览时显示底部按钮

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prize_detail;
    }

    @Override
    public void initView(Bundle state) {
        Intent intent = this.getIntent();
        isBrowse = intent.getBooleanExtra("isBrowse", false);
        prizeId = intent.getStringExtra("prizeId");
        prize = (Prize) intent.getSerializableExtra("prize");
        titleBar = findViewById(R.id.public_title_fl);
        headIv = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.name_tv);
        signTv = findViewById(R.id.sign_tv);
        banner = findViewById(R.id.banner);
        oneNameTv = findViewById(R.id.one_name);
        oneNumTv = findViewById(R.id.one_num);
        oneTypeTv = findViewById(R.id.one_type);
        prizeLayout = findViewById(R.id.prize_rl);
        twoLayout = findViewById(R.id.two_rl);
        twoIv = findViewById(R.id.two_iv);
        twoNameTv = findViewById(R.id.two_name);
        twoNumTv = findViewById(R.id.two_num);
        threeLayout = findViewById(R.id.three_rl);
        thirdPrizeIv = findViewById(R.id.three_iv);
        thirdPrizeNameTv = findViewById(R.id.three_name);
        thirdPrizeNumTv = findViewById(R.id.three_num);
        jieSaoLayout = findViewById(R.id.jiesao_rl);
        jieSaoList = findViewById(R.id.jiesao_rv);
        bottomLayout = findViewById(R.id.bottom_ll);
        cancelBtn = findViewById(R.id.btn1);
        confirmBtn = findViewById(R.id.btn2);
        // The banner height is half the screen width: 1080 px wide gives a 540 px tall, 2:1
        // banner.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenWidth() / 2;
        banner.setLayoutParams(layoutParams);
        ShapeUtils.setShapeBackground(prizeLayout, 0, 0, 6, R.color.color_ffffff);
        ShapeUtils.setShapeBackground(jieSaoLayout, 0, 0, 6, R.color.color_ffffff);
        titleBar.getTitleTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.setTitleTv("抽奖详情页");
        titleBar.setBackground(R.color.color_e9564f);
        titleBar.setLeftIcon(R.mipmap.prize_detail_back, 0);
        ShapeUtils.setShapeBackground(cancelBtn, 1f, R.color.color_b9b9b9, 22, 0);
        ShapeUtils.setShapeBackground(confirmBtn, 0, 0, 22, R.color.color_e9564f);
        // The cancel and publish buttons appear only in browse mode.
        if (isBrowse) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        jieSaoAdapter = new PrizeJieSaoAdapter(this, this);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        jieSaoList.setHasFixedSize(false);
        // Nested scrolling is off so the list moves with its scrolling parent instead of scrolling
        // by itself.
        jieSaoList.setNestedScrollingEnabled(false);
        jieSaoList.setLayoutManager(linearLayoutManager);
        jieSaoList.setAdapter(jieSaoAdapter);
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initData() {
        RxBus.getDefault().register(this);
        detailPresenter = new PrizeDetailPresenter(detailTag, this);
        releasePresenter = new ReleasePrizePresenter(releaseTag, this);
        jieSaoPresenter = new DetailPresenter(jieSaoTag, this);
        // With both a prizeId and a prize, the passed prize is shown first and replaced when the
        // detail response arrives.
        if (!TextUtils.isEmpty(prizeId)) {
            detailPresenter.getDetail(prizeId);
        }
        if (prize != null) {
            bindPrize();
            // The template blocks are looked up by the prize's template id, not by its own id.
            jieSaoPresenter.getDetail(prize.getTemplate_id());
        }
    }

    @Override
    public void initListener() {

        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(cancelBtn, this);
        ClickUtils.setOnClick(confirmBtn, this);

    }

    @Override
    public void onRequestSuccess(String tag, Object object) {
        // A detail response replaces prize and rebinds everything, including the template list
        // from prize.getTemplate().
        if (TextUtils.equals(detailTag, tag)) {
            prize = (Prize) object;
            bindPrize();

        } else if (TextUtils.equals(releaseTag, tag)) {
            // Posts code 183 before leaving, then opens the success screen with the new id taken
            // from PrizeSucBean.
            RxBus.getDefault().post(183, "");
            PrizeSucBean prizeSucBean = (PrizeSucBean) object;
            Intent intent = new Intent(this, ReleasePrizeSucActivity.class);
            intent.putExtra("prizeId", prizeSucBean.getId());
            startActivity(intent);
            // Closes ReleasePrizeActivity through the activity stack as well as this screen.
            ActivityStack.getInstance().finishActivity(ReleasePrizeActivity.class);
            finish();
        } else if (TextUtils.equals(jieSaoTag, tag)) {
            jieSaoItems = (List<PrizeJieSao>) object;
            // Each PrizeJieSao is copied into a TemplateBean with the same data and type, so the
            // adapter gets the same type that bindPrize gives it from prize.getTemplate().
            List<Prize.TemplateBean> templateBeans = new ArrayList<>();
            for (int i = 0; i < jieSaoItems.size(); i++) {
                Prize.TemplateBean templateBean = new Prize.TemplateBean();
                templateBean.setData(jieSaoItems.get(i).getData());
                templateBean.setType(jieSaoItems.get(i).getType());
                templateBeans.add(templateBean);
            }
            jieSaoAdapter.setData(templateBeans);
        }
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        // Every failure, whatever its tag, only shows the server message; no view state changes.
        ToastUtils.show(msg);
    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();


        if (id == R.id.public_title_left) {//返回
            finish();

        } else if (id == R.id.btn1) {//取消
            finish();

        } else if (id == R.id.btn2) {//确认发布
            // Opens the confirm dialog with code 187 and data "2"; 187 is the code release() is
            // subscribed to.
            showDialog(187, "确定要发布抽奖吗？\n抽奖发布后，将不能修改", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Requires prize to be set; fills the header, template list, banner and tier rows from it.
     */
    private void bindPrize() {
        jieSaoAdapter.setData(prize.getTemplate());
        if (prize.getUser() != null) {
            ImageDownloader.getInstance().loadRoundImage(headIv, prize.getUser().getHead_img(), 0, 4);
            nameTv.setText(prize.getUser().getNickname());
            signTv.setText(prize.getUser().getSign());
        }
        // In browse mode the header shows the logged-in user from AMTApplication, overwriting what
        // prize.getUser() set just above.
        if (isBrowse) {
            ImageDownloader.getInstance().loadRoundImage(headIv, AMTApplication.getUserInfo().getHeadImg(), 0, 4);
            nameTv.setText(AMTApplication.getUserInfo().getNickName());
            signTv.setText(AMTApplication.getUserInfo().getSign());
        }
        // Tiers are positions 0, 1 and 2 of prize.getPrize(); a list of two fills the first and
        // second and hides the third row.
        Prize.PrizeBean firstPrize = prize.getPrize().size() > 0 ? prize.getPrize().get(0) : null;
        Prize.PrizeBean secondPrize = prize.getPrize().size() > 1 ? prize.getPrize().get(1) : null;
        Prize.PrizeBean thirdPrize = prize.getPrize().size() > 2 ? prize.getPrize().get(2) : null;
        // The first prize's photo field holds image URLs joined by '|', so "a.jpg|b.jpg" becomes
        // two banner pages; without a first prize the banner gets an empty list.
        String[] prizeUrls = firstPrize != null ? firstPrize.getPhoto().split("\\|") : new String[0];
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < prizeUrls.length; i++) {
            photos.add(prizeUrls[i]);
        }
        banner.setBannerStyle(1);
        banner.setImageLoader(new ViewPagerLoad());
        banner.setImages(photos);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.start();
        oneNameTv.setText(firstPrize != null ? "一等奖: " + firstPrize.getPrize_name() : "");
        // Without a first prize the name is blank and the count shows 0.
        oneNumTv.setText(firstPrize != null ? "x" + firstPrize.getPrize_number() + "份" : "0");
        // draw_type 1 shows the scheduled draw_time; any other value shows the draw_count of
        // participants that sets off the draw.
        oneTypeTv.setText(prize.getDraw_type() == 1 ? prize.getDraw_time() + " 定时开奖" : "满" + prize.getDraw_count() + "人自动开奖");
        if (secondPrize == null) {
            twoLayout.setVisibility(View.GONE);
        } else {
            twoLayout.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().loadImage(twoIv, secondPrize.getCover_img(), 0);
            twoNameTv.setText("二等奖: " + secondPrize.getPrize_name());
            twoNumTv.setText("x" + secondPrize.getPrize_number() + "份");
        }
        if (thirdPrize == null) {
            threeLayout.setVisibility(View.GONE);
        } else {
            threeLayout.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().loadImage(thirdPrizeIv, thirdPrize.getCover_img(), 0);
            thirdPrizeNameTv.setText("三等奖: " + thirdPrize.getPrize_name());
            thirdPrizeNumTv.setText("x" + thirdPrize.getPrize_number() + "份");
        }


    }

    /**
     * Runs on the main thread when the event with code 187 arrives. It builds the publish request
     * from the bound prize; with no prize bound yet (its detail not in) it does nothing.
     */
    @RxSubscribe(code = 187, observeOnThread = EventThread.MAIN)
    public void release(String tag) {
        if (prize == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("one_prize_id", prize.getOne_prize_id());
        // A missing second or third prize id is sent as "0".
        if (!TextUtils.isEmpty(prize.getTwo_prize_id())) {
            map.put("two_prize_id", prize.getTwo_prize_id());
        } else {
            map.put("two_prize_id", "0");
        }
        if (!TextUtils.isEmpty(prize.getThree_prize_id())) {
            map.put("three_prize_id", prize.getThree_prize_id());
        } else {
            map.put("three_prize_id", "0");
        }
        map.put("template_id", prize.getTemplate_id());
        map.put("draw_type", "" + prize.getDraw_type());
        map.put("save_type", "1");
        // Only the field that matches draw_type is sent: draw_time for type 1, draw_count
        // otherwise.
        if (prize.getDraw_type() == 1) {
            map.put("draw_time", prize.getDraw_time());
        } else {
            map.put("draw_count", "" + prize.getDraw_count());
        }
        // task_id is added only when the prize carries its own id.
        if (prize != null && !TextUtils.isEmpty(prize.getId())) {
            map.put("task_id", prize.getId());
        }
        // The result comes back in the releaseTag branch of onRequestSuccess.
        releasePresenter.releasePrize(map);
    }

    public void showDialog(int code, String text, String leftText, String rightText, Object obj, boolean cancelable) {
        // A new dialog is built only when none is showing. cancelable is passed straight to
        // ConfirmDialog.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, code, text, leftText, rightText, cancelable);
            dialog.setTitleVisibility(View.VISIBLE);
            dialog.setData(obj);
            dialog.show();
        }
    }
}
