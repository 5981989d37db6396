/*
 * Composes a prize draw and then saves it as a draft, previews it, or publishes it. Draft state
 * comes in three ways: a prize passed in the intent whose detail is then fetched, RxBus events
 * from other screens, and three presenters that report back through onRequestSuccess keyed by tag.
 * The RxBus events carry prize ids, an introduction template, a draw time, a whole prize, or a
 * dialog confirmation. The fields prize, prizeList, prizeIds, templateId, drawType and drawTime
 * hold that shared state, and the save, preview and publish branches check them and turn them into
 * request parameters. Publishing takes two steps: the publish button only opens a confirm dialog
 * with code 185, and release builds and sends the request.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.bean.PrizeSucBean;
import com.brarolia.xzpcj.presenter.ReleasePrizePresenter;
import com.brarolia.xzpcj.presenter.PrizeDetailPresenter;
import com.brarolia.xzpcj.presenter.PrizeJiangListPresenter;
import com.brarolia.xzpcj.common.adapter.PrizeListAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.common.dialog.TimePickerDialog;
import com.brarolia.xzpcj.util.InputFilterUtils;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.KeyboardUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.StatusBarUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleasePrizeActivity extends BaseActivity2 {
    List<Prize> prizeItems = new ArrayList<>();
    TextView settingPrizeTv;
    ImageView addPrizeIv;
    TextView jieSaoTv;
    ImageView jieSaoHintIv;
    TextView prizeTypeTv;
    ImageView prizeTypeIv;
    TextView prizeTimeTv;
    ImageView prizeTimeIv;
    EditText prizePeopleEt;
    TextView peopleNumTv;
    ImageView peopleHintIv;
    TextView caogaoTv;
    TextView browseTv;
    TextView fabuTv;
    PublicTitle titleBar;
    View typeLine;
    RelativeLayout timeRl;
    RelativeLayout peopleRl;
    RecyclerView prizeRv;
    /**
     * Rebuilt on every tap of the draw-type label by showDrawTypePicker, so it always lists the
     * current prize_type array.
     */
    OptionsPickerView drawTypePicker;
    /**
     * The draft being edited. Every handler that writes to it first creates it when it is null, so
     * the events may arrive in any order. Preview hands this object as is to the detail screen.
     */
    private Prize prize;
    private String drawTime;
    /**
     * Rows shown by the adapter and passed to the prize-setting screen. It stays null until a
     * prize list or detail arrives, and the save, preview and publish branches treat null or empty
     * as no prizes set.
     */
    private List<Prize> prizeList;
    /**
     * Empty until a template is chosen or loaded. All three action branches reject an empty value.
     */
    private String templateId = "";
    PrizeListAdapter prizeAdapter;
    private ConfirmDialog confirmDialog;
    /**
     * Up to three prize ids, in first, second, third order, taken from a comma-separated string.
     * Index 0 is read without a check when parameters are built.
     */
    private String[] prizeIds;
    ReleasePrizePresenter releasePresenter;
    PrizeDetailPresenter detailPresenter;
    PrizeJiangListPresenter jiangPresenter;
    /**
     * These tags route the presenters' callbacks. Each presenter is built with one of them, and
     * onRequestSuccess compares the incoming tag against them.
     */
    String releaseTag = "ReleasePrizePresenter";
    String detailTag = "PrizeDetailPresenter";
    String listTag = "PrizeJiangListPresenter";
    private int drawType = 0; // 开奖类型 1.定时开奖 2.满人开奖
    /**
     * Decides what a successful release response does: a draft only shows a toast, while a publish
     * opens the success screen.
     */
    boolean saveAsDraft;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_prize;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onRequestError(String tag, String errorCode, String errorMsg) {
        // Errors from any presenter only show their message. No state is reset, so the user can
        // press the same button again.
        ToastUtils.show(errorMsg);
    }

    @Override
    public void onRequestSuccess(String tag, Object data) {
        if (TextUtils.equals(detailTag, tag)) {
            // The detail response replaces the prize that came in the intent, and the whole form
            // is redrawn from it.
            prize = (Prize) data;
            fillPrizeView();
        } else if (TextUtils.equals(listTag, tag)) {
            // Once a prize list exists, the add icon is hidden and the setting label is the only
            // entry point left.
            addPrizeIv.setVisibility(View.GONE);
            prizeList = (List<Prize>) data;
            prizeAdapter.setList(prizeList, false, false, false, false);
            // Copies each returned Prize row into a PrizeBean on the draft. This keeps
            // prize.getPrize() in step with the adapter, so the preview and any later
            // fillPrizeView see the same awards.
            if (prize == null) {
                prize = new Prize();
            }
            List<Prize.PrizeBean> prizeBeans = new ArrayList<>();
            for (int i = 0; i < prizeList.size(); i++) {
                Prize.PrizeBean prizeBean = new Prize.PrizeBean();
                prizeBean.setCollar_prize(prizeList.get(i).getCollar_prize());
                prizeBean.setCover_img(prizeList.get(i).getCover_img());
                prizeBean.setPhoto(prizeList.get(i).getPhoto());
                prizeBean.setId(prizeList.get(i).getId());
                prizeBean.setMerchant_id(prizeList.get(i).getMerchant_id());
                prizeBean.setPrize_grade(prizeList.get(i).getPrize_grade());
                prizeBean.setPrize_name(prizeList.get(i).getPrize_name());
                prizeBean.setPrize_number(prizeList.get(i).getPrize_number());
                prizeBeans.add(prizeBean);
            }
            prize.setPrize(prizeBeans);
        } else if (TextUtils.equals(releaseTag, tag)) {
            // Both outcomes post code 183 and close this screen. Only a publish reads the
            // PrizeSucBean id and opens the success screen with it.
            if (saveAsDraft) {
                ToastUtils.show("保存成功", R.mipmap.login_success_icon, 34);
                RxBus.getDefault().post(183, "");
            } else {
                RxBus.getDefault().post(183, "");
                PrizeSucBean prizeSucBean = (PrizeSucBean) data;
                Intent intent = new Intent(this, ReleasePrizeSucActivity.class);
                intent.putExtra("prizeId", prizeSucBean.getId());
                startActivity(intent);
            }
            finish();
        }
    }

    private void fillPrizeView() {
        // Joins the non-empty prize ids and splits them again. For example, one "12", two "34" and
        // three empty give "12,34", then {"12","34"}, and release later sends three_prize_id as
        // "0".
        StringBuffer prizeId = new StringBuffer();
        prizeId.append(prize.getOne_prize_id());
        if (!TextUtils.isEmpty(prize.getTwo_prize_id())) {
            prizeId.append(",");
            prizeId.append(prize.getTwo_prize_id());
        }
        if (!TextUtils.isEmpty(prize.getThree_prize_id())) {
            prizeId.append(",");
            prizeId.append(prize.getThree_prize_id());
        }
        prizeIds = prizeId.toString().split(",");

        addPrizeIv.setVisibility(View.GONE);
        List<Prize.PrizeBean> prizeBeans = prize.getPrize();
        prizeList = new ArrayList<>();
        // This is the reverse of the copy in onRequestSuccess. PrizeBean entries become Prize rows for
        // the adapter, and that list is also what the award-setting screen receives.
        for (int i = 0; i < prizeBeans.size(); i++) {
            Prize prizeRow = new Prize();
            prizeRow.setCollar_prize(prizeBeans.get(i).getCollar_prize());
            prizeRow.setCover_img(prizeBeans.get(i).getCover_img());
            prizeRow.setPhoto(prizeBeans.get(i).getPhoto());
            prizeRow.setId(prizeBeans.get(i).getId());
            prizeRow.setMerchant_id(prizeBeans.get(i).getMerchant_id());
            prizeRow.setPrize_grade(prizeBeans.get(i).getPrize_grade());
            prizeRow.setPrize_name(prizeBeans.get(i).getPrize_name());
            prizeRow.setPrize_number(prizeBeans.get(i).getPrize_number());
            prizeList.add(prizeRow);
        }
        prizeAdapter.setList(prizeList, false, false, false, false);

        prizeTypeIv.setVisibility(View.GONE);
        // Only draw_type 1 is the timed mode. Any other value fills the form in people-count mode
        // with drawType 2.
        if (prize.getDraw_type() == 1) {
            prizeTimeIv.setVisibility(View.GONE);
            prizeTypeTv.setText("定时开奖");
            drawType = 1;
            timeRl.setVisibility(View.VISIBLE);
            peopleRl.setVisibility(View.GONE);

            // The server time is parsed with seconds and shown as month, day, weekday and time.
            // drawTime keeps the raw server string, not the shown text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 EEEE HH:mm");
            long now = System.currentTimeMillis();  // 以ms为单位
            try {
                String time = simpleDateFormat.format(sdf.parse(prize.getDraw_time()));
                drawTime = prize.getDraw_time();
                long drawTimestamp = sdf.parse(prize.getDraw_time()).getTime();
                // The gap in milliseconds is turned into fractional days and rounded up. For
                // example, 36 hours ahead gives 1.5 and a "(2天后)" suffix, 12 hours ahead gives 0.5
                // and "(1天后)", and a past time gives zero or less, which shows the time alone.
                double daysLeft = drawTimestamp - now;
                daysLeft = daysLeft / 24 / 60 / 60 / 1000;
                try {
                    int day = (int) Math.ceil(daysLeft);
                    if (day <= 0) {
                        prizeTimeTv.setText(time);
                    } else {
                        prizeTimeTv.setText(time + " (" + day + "天后)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            peopleHintIv.setVisibility(View.GONE);
            prizeTypeTv.setText("满人开奖");
            drawType = 2;
            timeRl.setVisibility(View.GONE);
            peopleRl.setVisibility(View.VISIBLE);

            // setText fires the field's TextWatcher, which also writes the count back into prize
            // and rewrites peopleNumTv. The next line sets that same message directly.
            prizePeopleEt.setText(prize.getDraw_count() + "");
            peopleNumTv.setText("参与抽奖人数达到" + prize.getDraw_count() + "人，系统将自动开奖");
        }

        jieSaoHintIv.setVisibility(View.GONE);
        // Restores the introduction template so the templateId check in the action branches passes
        // for a loaded draft.
        templateId = prize.getTemplate_id();
        jieSaoTv.setText(prize.getTemplate_title());
    }

    @Override
    public void initData() {
        // The presenters are created before the detail request so its callback can be told apart
        // by detailTag.
        jiangPresenter = new PrizeJiangListPresenter(listTag, this);
        detailPresenter = new PrizeDetailPresenter(detailTag, this);
        releasePresenter = new ReleasePrizePresenter(releaseTag, this);
        // Present when an existing draft is opened for editing. Without it, the form starts empty
        // and prize is created lazily.
        prize = (Prize) getIntent().getSerializableExtra("prize");
        if (prize != null) {
            detailPresenter.getDetail(prize.getId());
        }

        // Registration enables the @RxSubscribe methods below. onDestroy unregisters.
        RxBus.getDefault().register(this);
        prizeAdapter = new PrizeListAdapter(this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        prizeRv.setHasFixedSize(false);
        prizeRv.setLayoutManager(mLayoutManager);
        prizeRv.setAdapter(prizeAdapter);
        prizeRv.setNestedScrollingEnabled(false);
    }

    /**
     * Code 184 is the code given to the confirm dialog by the cancel button and by onBackPressed.
     */
    @RxSubscribe(code = 184, observeOnThread = EventThread.MAIN)
    public void closePrize(String key) {
        finish();
    }

    /**
     * Code 185 is the code the publish branch gives its confirm dialog, and the form was already
     * checked before that dialog opened. The parameters match the draft branch except save_type,
     * which is "1" here.
     */
    @RxSubscribe(code = 185, observeOnThread = EventThread.MAIN)
    public void release(String key) {
        Map<String, String> params = new HashMap<>();
        // With prizeIds {"12"}, this sends one_prize_id "12" and "0" for both the second and third
        // ids.
        params.put("one_prize_id", prizeIds[0]);
        if (prizeIds.length > 1) {
            params.put("two_prize_id", prizeIds[1]);
        } else {
            params.put("two_prize_id", "0");
        }
        if (prizeIds.length > 2) {
            params.put("three_prize_id", prizeIds[2]);
        } else {
            params.put("three_prize_id", "0");
        }
        params.put("template_id", templateId);
        params.put("draw_type", drawType + "");
        params.put("save_type", "1");
        if (drawType == 1) {
            params.put("draw_time", drawTime);
        } else {
            // The count is read from the input field, not from prize.getDraw_count().
            params.put("draw_count", prizePeopleEt.getText().toString().trim());
        }
        // task_id is sent only when the draft already has a server id, which ties the request to
        // that existing task.
        if (prize != null && !TextUtils.isEmpty(prize.getId())) {
            params.put("task_id", prize.getId());
        }
        releasePresenter.releasePrize(params);
    }

    @RxSubscribe(code = 175, observeOnThread = EventThread.MAIN)
    public void setData(Prize prize) {
        this.prize = prize;
        fillPrizeView();
    }

    @RxSubscribe(code = 177, observeOnThread = EventThread.MAIN)
    public void setJiang(String prizeId) {
        prizeIds = prizeId.split(",");
        if (prize == null) {
            prize = new Prize();
        }
        prize.setOne_prize_id(prizeIds[0]);
        prize.setTwo_prize_id(prizeIds.length > 1 ? prizeIds[1] : "");
        prize.setThree_prize_id(prizeIds.length > 2 ? prizeIds[2] : "");
        jiangPresenter.getJiangList(prizeId);
    }

    @RxSubscribe(code = 173, observeOnThread = EventThread.MAIN)
    public void setJieSao(PrizeJieSao bean) {
        templateId = bean.getId();
        jieSaoTv.setText(bean.getTitle());
        jieSaoHintIv.setVisibility(View.GONE);
    }

    @RxSubscribe(code = 173, observeOnThread = EventThread.MAIN)
    public void chooseJieSao(String jieSaoId) {
        templateId = jieSaoId;
        if (prize == null) {
            prize = new Prize();
        }
        prize.setTemplate_id(jieSaoId);
    }

    @RxSubscribe(code = 169, observeOnThread = EventThread.MAIN)
    public void time(String time) {
        drawTime = (String) PreferenceUtils.get("KEY_PRIZE_TIME", "");
        if (prize == null) {
            prize = new Prize();
        }
        prize.setDraw_time(drawTime);
        prizeTimeIv.setVisibility(View.GONE);
        // 格式: 显示文本|天数
        String[] times = time.split("\\|");
        // For example, "label|3" shows "label (3天后)" and "label|0" shows "label". times[1] must be
        // an integer.
        if (Integer.parseInt(times[1]) > 0) {
            prizeTimeTv.setText(times[0] + " (" + times[1] + "天后)");
        } else {
            prizeTimeTv.setText(times[0]);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The status bar is styled here directly, with light mode and a white colour.
        StatusBarUtils.setLightMode(this, true);
        StatusBarUtils.setStatusBarColor(this, R.color.color_ffffff);

        titleBar = findViewById(R.id.public_title_fl);
        settingPrizeTv = findViewById(R.id.setting_prize);
        addPrizeIv = findViewById(R.id.add_prize);
        jieSaoTv = findViewById(R.id.choose_jiesao_tv);
        jieSaoHintIv = findViewById(R.id.jiesao_hint_iv);
        prizeTypeTv = findViewById(R.id.prize_type_tv);
        prizeTypeIv = findViewById(R.id.prize_type_iv);
        timeRl = findViewById(R.id.time_rl);
        prizeTimeTv = findViewById(R.id.prize_time_tv);
        prizeTimeIv = findViewById(R.id.prize_time_iv);
        peopleRl = findViewById(R.id.people_rl);
        prizePeopleEt = findViewById(R.id.prize_people_et);
        peopleNumTv = findViewById(R.id.people_num_tv);
        peopleHintIv = findViewById(R.id.prize_people_iv);
        caogaoTv = findViewById(R.id.caogao_tv);
        browseTv = findViewById(R.id.browse_tv);
        fabuTv = findViewById(R.id.fabu_tv);
        typeLine = findViewById(R.id.type_line);
        prizeRv = findViewById(R.id.prize_rv);

        titleBar.setPadding(0, 0, 0, 0);
        titleBar.setTitleTv("发布抽奖");
        titleBar.setLeftText(0, "取消");
        titleBar.setRightImage(0, 0);
        titleBar.setRightText(0, "草稿箱导入");
        titleBar.getLeftIv().setTextColor(getResources().getColor(R.color.color_222222));
        titleBar.getLeftIv().setTextSize(14);
        titleBar.getLeftIv().setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_f44c4c));
        titleBar.getRightTv().setTextSize(14);
        titleBar.refresh();

        ShapeUtils.setShapeBackground(fabuTv, 0, 0, 5, R.color.color_f44c4c);

        // Neither the time row nor the people row is shown until a draw type is picked or loaded.
        timeRl.setVisibility(View.GONE);
        peopleRl.setVisibility(View.GONE);

        char[] key = getString(R.string.number_limit).toCharArray();
        InputFilterUtils.setFilter(prizePeopleEt, 3, key, 1, false);

    }

    @Override
    public void initListener() {
        // ClickUtils sends each of these views' clicks to onViewClick.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(settingPrizeTv, this);
        ClickUtils.setOnClick(addPrizeIv, this);
        ClickUtils.setOnClick(jieSaoTv, this);
        ClickUtils.setOnClick(prizeTypeTv, this);
        ClickUtils.setOnClick(prizeTimeTv, this);
        ClickUtils.setOnClick(caogaoTv, this);
        ClickUtils.setOnClick(browseTv, this);
        ClickUtils.setOnClick(fabuTv, this);

        prizePeopleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty edit writes the parsed count into prize. Clearing the field only
                // shows the hint again and leaves the last count on prize.
                if (s.length() > 0) {
                    peopleHintIv.setVisibility(View.GONE);
                    peopleNumTv.setText("参与抽奖人数达到" + s + "人，系统将自动开奖");
                    if (prize == null) {
                        prize = new Prize();
                    }
                    prize.setDraw_count(Integer.parseInt(s.toString()));
                } else {
                    peopleHintIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewClick(View view, Object bean) {
        int id = view.getId();
        // The cancel button and onBackPressed open the same confirm dialog, with code 184.
        if (id == R.id.public_title_left) {
            showConfirmDialog(184, "确定要放弃发布吗？",
                    getString(R.string.dialog_cancel),
                    getString(R.string.dialog_sure), "2", true);
        } else if (id == R.id.public_title_right) {
            ActivityUtils.startActivity(this, PrizeCaoGaoAddActivity.class, false);
        } else if (id == R.id.setting_prize) {
            // The setting label and the add icon both open the prize-setting screen with the
            // current list, which may still be null.
            Intent intent = new Intent(this, PrizeGoodSetActivity.class);
            intent.putExtra("list", (Serializable) prizeList);
            startActivity(intent);
        } else if (id == R.id.add_prize) {
            Intent intent = new Intent(this, PrizeGoodSetActivity.class);
            intent.putExtra("list", (Serializable) prizeList);
            startActivity(intent);
        } else if (id == R.id.choose_jiesao_tv) {
            // The current templateId is passed along with isChoose.
            Intent intent = new Intent(this, PrizeJieSaoManagerActivity.class);
            intent.putExtra("isChoose", true);
            intent.putExtra("jieSaoId", templateId);
            startActivity(intent);
        } else if (id == R.id.prize_type_tv) {
            // The picker is rebuilt with the prize_type options and shown anchored to prizeTypeTv,
            // which its select callback then updates.
            showDrawTypePicker(R.string.choose_prize_type, Arrays.asList(getResources().getStringArray(R.array.prize_type)));
            drawTypePicker.show(prizeTypeTv);
        } else if (id == R.id.prize_time_tv) {
            // The dialog's code 169 matches the time() subscriber, which receives the picked time.
            new TimePickerDialog(this, 169).show();
        } else if (id == R.id.caogao_tv) {
            // This flag is set before the checks. The publish branch sets it to false, so it
            // always matches whichever of the two buttons was pressed last.
            saveAsDraft = true;
            //存草稿
            if (prizeList == null || prizeList.size() <= 0) {
                ToastUtils.show("请设置奖项");
                return;
            }
            if (TextUtils.isEmpty(templateId)) {
                ToastUtils.show("请选择抽奖介绍");
                return;
            }
            if (drawType <= 0) {
                ToastUtils.show("请选择开奖方式");
                return;
            }
            if (drawType == 1) {
                if (TextUtils.isEmpty(drawTime)) {
                    ToastUtils.show("请选择开奖时间");
                    return;
                }
                // Both times are compared to the minute. DateFormat.parse(String) reads from the
                // start of the text and ignores trailing characters, so a server time with seconds
                // still parses. A draw time in the current minute counts as past and is rejected.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sdf.format(new Date());
                try {
                    Date d1 = sdf.parse(drawTime);
                    Date d2 = sdf.parse(time);
                    long firstTimestamp = d1.getTime();
                    long secondTimestamp = d2.getTime();
                    if ((secondTimestamp - firstTimestamp) >= 0) {
                        ToastUtils.show("开奖时间不能选择过去的时间");
                        return;
                    }
                } catch (ParseException e) {

                }
            } else if (drawType == 2) {
                if (TextUtils.isEmpty(prizePeopleEt.getText().toString().trim())) {
                    ToastUtils.show("请输入开奖人数");
                    return;
                }
            }

            // Same parameters as release, except save_type "0", so the draft is sent at once
            // without a confirm dialog.
            Map<String, String> params = new HashMap<>();
            params.put("one_prize_id", prizeIds[0]);
            if (prizeIds.length > 1) {
                params.put("two_prize_id", prizeIds[1]);
            } else {
                params.put("two_prize_id", "0");
            }
            if (prizeIds.length > 2) {
                params.put("three_prize_id", prizeIds[2]);
            } else {
                params.put("three_prize_id", "0");
            }
            params.put("template_id", templateId);
            params.put("draw_type", drawType + "");
            params.put("save_type", "0");
            if (drawType == 1) {
                params.put("draw_time", drawTime);
            } else {
                params.put("draw_count", prizePeopleEt.getText().toString().trim());
            }
            if (prize != null && !TextUtils.isEmpty(prize.getId())) {
                params.put("task_id", prize.getId());
            }
            releasePresenter.releasePrize(params);

        } else if (id == R.id.browse_tv) {
            //预览
            if (prizeList == null || prizeList.size() <= 0) {
                ToastUtils.show("请设置奖项");
                return;
            }
            if (TextUtils.isEmpty(templateId)) {
                ToastUtils.show("请选择抽奖介绍");
                return;
            }
            if (drawType <= 0) {
                ToastUtils.show("请选择开奖方式");
                return;
            }
            if (drawType == 1) {
                if (TextUtils.isEmpty(drawTime)) {
                    ToastUtils.show("请选择开奖时间");
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sdf.format(new Date());
                try {
                    Date d1 = sdf.parse(drawTime);
                    Date d2 = sdf.parse(time);
                    long firstTimestamp = d1.getTime();
                    long secondTimestamp = d2.getTime();
                    if ((secondTimestamp - firstTimestamp) >= 0) {
                        ToastUtils.show("开奖时间不能选择过去的时间");
                        return;
                    }
                } catch (ParseException e) {

                }
            } else if (drawType == 2) {
                if (TextUtils.isEmpty(prizePeopleEt.getText().toString().trim())) {
                    ToastUtils.show("请输入开奖人数");
                    return;
                }
            }
            Intent intent = new Intent(this, PrizeDetailActivity.class);
            // prize is non-null here because prizeList is only filled by paths that also create or
            // set prize. The templateId is copied onto it because the preview reads it from the
            // prize.
            prize.setTemplate_id(templateId);
            intent.putExtra("prize", prize);
            intent.putExtra("isBrowse", true);
            startActivity(intent);
        } else if (id == R.id.fabu_tv) {
            saveAsDraft = false;
            //发布
            if (prizeList == null || prizeList.size() <= 0) {
                ToastUtils.show("请设置奖项");
                return;
            }
            if (TextUtils.isEmpty(templateId)) {
                ToastUtils.show("请选择抽奖介绍");
                return;
            }
            if (drawType <= 0) {
                ToastUtils.show("请选择开奖方式");
                return;
            }
            if (drawType == 1) {
                if (TextUtils.isEmpty(drawTime)) {
                    ToastUtils.show("请选择开奖时间");
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sdf.format(new Date());
                try {
                    Date d1 = sdf.parse(drawTime);
                    Date d2 = sdf.parse(time);
                    long firstTimestamp = d1.getTime();
                    long secondTimestamp = d2.getTime();
                    if ((secondTimestamp - firstTimestamp) >= 0) {
                        ToastUtils.show("开奖时间不能选择过去的时间");
                        return;
                    }
                } catch (ParseException e) {

                }
            } else if (drawType == 2) {
                if (TextUtils.isEmpty(prizePeopleEt.getText().toString().trim())) {
                    ToastUtils.show("请输入开奖人数");
                    return;
                }
            }
            // Publishing only asks for confirmation here. The request is built in release when
            // code 185 arrives.
            showConfirmDialog(185, "确定要发布抽奖吗？\n抽奖发布后，将不能修改",
                    getString(R.string.dialog_cancel),
                    getString(R.string.dialog_sure), "2", true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. Closing happens through the 184 dialog and
        // closePrize.
        showConfirmDialog(184, "确定要放弃发布吗？",
                getString(R.string.dialog_cancel),
                getString(R.string.dialog_sure), "2", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in initData, so events stop reaching this
        // screen once it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    public void showConfirmDialog(int rxCode, String text, String cancelBtnText, String okBtnText, Object object, boolean cancelable) {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        // A dialog that has closed is replaced with a new one that has the new code and text.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, rxCode, text, cancelBtnText, okBtnText, cancelable);
            confirmDialog.setStyle(0);
            confirmDialog.setData(object);
            confirmDialog.show();
        }
    }


    private void showDrawTypePicker(int titleId, List<String> options) {
        // Hides the keyboard so it does not cover the picker when the count field had focus.
        KeyboardUtils.hide(prizePeopleEt);
        drawTypePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // v is the view passed to show(), here prizeTypeTv, so the cast holds for this
                // caller.
                String option1 = options.get(options1);
                ((TextView) v).setText(option1);
                prizeTypeIv.setVisibility(View.GONE);
                // The mode is chosen by matching the option text. Any other text leaves drawType
                // and the visible rows unchanged.
                if (TextUtils.equals(option1, "定时开奖")) {
                    drawType = 1;
                    timeRl.setVisibility(View.VISIBLE);
                    peopleRl.setVisibility(View.GONE);
                    if (prize == null) {
                        prize = new Prize();
                    }
                    prize.setDraw_type(1);
                } else if (TextUtils.equals(option1, "满人开奖")) {
                    drawType = 2;
                    timeRl.setVisibility(View.GONE);
                    peopleRl.setVisibility(View.VISIBLE);
                    if (prize == null) {
                        prize = new Prize();
                    }
                    prize.setDraw_type(2);
                }
            }
        }).setTitleText(getString(titleId))//标题文字
                .setContentTextSize(18)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setTextColorCenter(Color.LTGRAY)
                .setTitleSize(15)//标题文字大小
                .setSubmitColor(getResources().getColor(R.color.color_222222))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.color_959595))//取消按钮文字颜色
                .setTextColorOut(getResources().getColor(R.color.color_959595))
                .setTitleColor(getResources().getColor(R.color.color_959595))
                .setTextColorCenter(getResources().getColor(R.color.color_222222))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();

        // The options are set after build; show() is called by the caller once this returns.
        drawTypePicker.setPicker(options);//一级选择器
    }
}
