/*
 * Provides a form for adding or editing a contact account, either WeChat or QQ, with optional copy
 * text and a live preview card that mirrors what is typed. initView looks up the views and styles
 * the screen with the WeChat tab selected. initData uses those views, so they must be found first;
 * when an existing PrizePeople arrives in the intent it fills the form and picks the matching tab,
 * and it then creates the add and edit presenters. initListener wires the title buttons, the tab
 * switches and two text watchers that keep the preview and the Save button in step with the
 * inputs. Save builds one parameter map and sends it to the edit presenter when a record was
 * passed in and to the add presenter otherwise; a successful reply shows a toast, posts an RxBus
 * event and closes the screen.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.presenter.PrizePeopleAddPresenter;
import com.brarolia.xzpcj.presenter.PrizePeopleEditPresenter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

import java.util.HashMap;
import java.util.Map;

public class AddPrizePeopleActivity extends BaseActivity2 {
    PublicTitle publicTitle;
    TextView wxTv, qqTv, numTitleTv, numTv, copyTv, contentTv;
    EditText numEt, contentEt;
    ImageView avatarIv;
    /**
     * Used only when prizePeople is null; its success callback arrives with addTag.
     */
    PrizePeopleAddPresenter addPresenter;
    /**
     * Used only when prizePeople is non-null, so the request can carry the record's id.
     */
    PrizePeopleEditPresenter editPresenter;
    // 1 = WeChat tab, 2 = QQ tab
    int type = 1;
    /**
     * Null means the screen is creating a new entry; non-null switches Save to the edit request.
     */
    PrizePeople prizePeople;
    /**
     * Each presenter gets its own tag, which comes back in the request callbacks to tell the two
     * replies apart.
     */
    String addTag = "AddPrizePeoplePresenter", editTag = "EditPrizePeoplePresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_prize_people;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initData() {
        // A missing "people" extra leaves prizePeople null, which skips the whole prefill block
        // below.
        prizePeople = (PrizePeople) getIntent().getSerializableExtra("people");
        if (prizePeople != null) {
            // An edited record arrives with its account filled in, so Save is styled active and
            // enabled at once instead of waiting for the account watcher.
            publicTitle.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
            ShapeUtils.setShapeBackground(publicTitle.getRightTv(), 0f, 0, 3, R.color.color_f44c4c);
            publicTitle.getRightTv().setEnabled(true);
            // Stored type 2 is a WeChat account, anything else is QQ
            if (prizePeople.getType() == 2) {
                // The copy button turns green on the WeChat tab and blue on the QQ tab, matching
                // the tab switch in onViewClick.
                ShapeUtils.setShapeBackground(copyTv, 0f, 0, 15, R.color.color_09bb07);
                numEt.setText(prizePeople.getAccount());
                numTv.setText(prizePeople.getAccount());
                // A blank stored copy text leaves contentEt empty and puts only the placeholder in
                // the preview, so the placeholder is never saved back as copy text.
                if(TextUtils.isEmpty(prizePeople.getCopywriting()))
                    contentTv.setText("点击按钮一键复制");
                else {
                    contentTv.setText(prizePeople.getCopywriting());
                    contentEt.setText(prizePeople.getCopywriting());
                }
                avatarIv.setImageResource(R.mipmap.wx_people_s);
                numTitleTv.setText("微信号");
                // The internal tab value differs from the stored value: stored 2 maps to tab 1
                // here, and Save maps it back.
                type = 1;
                ShapeUtils.setCornersBackground(wxTv, 0, 0, 2f, 0f, 0f, 2f, R.color.color_f44c4c);
                ShapeUtils.setCornersBackground(qqTv, 1, R.color.color_d2d2d2, 0, 2f, 2f, 0, 0);
                wxTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                qqTv.setTextColor(getResources().getColor(R.color.color_444444));
            } else {
                ShapeUtils.setShapeBackground(copyTv, 0f, 0, 15, R.color.color_00baff);
                numEt.setText(prizePeople.getAccount());
                numTv.setText(prizePeople.getAccount());
                if(TextUtils.isEmpty(prizePeople.getCopywriting()))
                    contentTv.setText("点击按钮一键复制");
                else {
                    contentEt.setText(prizePeople.getCopywriting());
                    contentTv.setText(prizePeople.getCopywriting());
                }
                avatarIv.setImageResource(R.mipmap.qq_people_s);
                numTitleTv.setText("QQ号");
                // Any stored type other than 2 lands on tab 2, the QQ tab, and saving it sends
                // "1".
                type = 2;
                // Corner radii put 2f on the right-hand corners for the QQ tab and on the
                // left-hand corners for the WeChat tab, so the pair draws as one segmented
                // control.
                ShapeUtils.setCornersBackground(qqTv, 0, 0, 0, 2f, 2f, 0, R.color.color_f44c4c);
                ShapeUtils.setCornersBackground(wxTv, 1, R.color.color_d2d2d2, 2f, 0, 0, 2f, 0);
                wxTv.setTextColor(getResources().getColor(R.color.color_444444));
                qqTv.setTextColor(getResources().getColor(R.color.color_ffffff));
            }
        }
        // The tags passed here are the ones onRequestSuccess compares against to choose between
        // the add and edit toast.
        addPresenter = new PrizePeopleAddPresenter(addTag, this);
        editPresenter = new PrizePeopleEditPresenter(editTag, this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(), this);
        ClickUtils.setOnClick(publicTitle.getRightTv(), this);
        ClickUtils.setOnSwitchClick(wxTv, this);
        ClickUtils.setOnSwitchClick(qqTv, this);
        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The preview shows the trimmed account, e.g. " abc " is shown as "abc"; an empty
                // field shows an empty preview, not the placeholder.
                numTv.setText(numEt.getText().toString().trim());
                // A field with only spaces counts as empty, so Save is greyed out and disabled
                // until the account has a visible character.
                if (TextUtils.isEmpty(numEt.getText().toString().trim())) {
                    publicTitle.getRightTv().setTextColor(getResources().getColor(R.color.color_9c9c9c));
                    ShapeUtils.setShapeBackground(publicTitle.getRightTv(), 0f, 0, 3, R.color.color_ededed);
                    publicTitle.getRightTv().setEnabled(false);
                } else {
                    publicTitle.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
                    ShapeUtils.setShapeBackground(publicTitle.getRightTv(), 0f, 0, 3, R.color.color_f44c4c);
                    publicTitle.getRightTv().setEnabled(true);
                }
            }
        });
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the copy text leaves the preview blank; the placeholder only comes back
                // on a tab switch or in initData.
                contentTv.setText(contentEt.getText().toString().trim());
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.public_title_fl);
        wxTv = findViewById(R.id.wx_tv);
        qqTv = findViewById(R.id.qq_tv);
        contentTv = findViewById(R.id.content_tv);
        contentEt = findViewById(R.id.content_et);
        numTitleTv = findViewById(R.id.num_title_tv);
        numTv = findViewById(R.id.num_tv);
        numEt = findViewById(R.id.num_et);
        copyTv = findViewById(R.id.copy_tv);
        avatarIv = findViewById(R.id.iv);
        // The left title button becomes a text-only "cancel" button by clearing its icon; its
        // clicks go to onViewClick as public_title_left.
        publicTitle.setTitleTv("设置发起人");
        publicTitle.setLeftIcon(0, 0);
        publicTitle.setLeftText(0, "取消");
        publicTitle.getLeftIv().setTextColor(getResources().getColor(R.color.color_222222));
        publicTitle.getLeftIv().setTextSize(14f);
        publicTitle.getLeftIv().setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
        publicTitle.setRightText(0, "保存");
        publicTitle.getRightTv().setTextSize(13f);
        publicTitle.getRightTv().setEnabled(true);
        publicTitle.getRightTv().setTextColor(getResources().getColor(R.color.color_9c9c9c));
        publicTitle.getRightTv().setPadding(DensityUtils.dp2px(14), DensityUtils.dp2px(8), DensityUtils.dp2px(14), DensityUtils.dp2px(8));
        publicTitle.refresh();
        // This initial styling matches the default type of 1, so a new entry starts on the WeChat
        // tab.
        ShapeUtils.setCornersBackground(wxTv, 0, 0, 2f, 0f, 0f, 2f, R.color.color_f44c4c);
        ShapeUtils.setCornersBackground(qqTv, 1, R.color.color_d2d2d2, 0, 2f, 2f, 0, 0);
        wxTv.setTextColor(getResources().getColor(R.color.color_ffffff));
        qqTv.setTextColor(getResources().getColor(R.color.color_444444));
        // On a fresh screen numEt is normally empty, so the WeChat placeholder is shown in the
        // preview.
        if (TextUtils.isEmpty(numEt.getText().toString().trim()))
            numTv.setText("此处显示微信号");
        else
            numTv.setText(numEt.getText().toString().trim());
        if(TextUtils.isEmpty(contentEt.getText().toString().trim()))
            contentTv.setText("点击按钮一键复制");
        else
        contentTv.setText(contentEt.getText().toString().trim());
        avatarIv.setImageResource(R.mipmap.wx_people_s);
        ShapeUtils.setShapeBackground(copyTv, 0f, 0, 15, R.color.color_09bb07);
    }

    @Override
    public void onViewClick(View view, Object data) {
        if (view.getId() == R.id.public_title_left) {
            // Cancel closes without sending a request or posting any event.
            finish();
        } else if (view.getId() == R.id.public_title_right) {
            // The guard checks the trimmed account again, and the toast names the account kind of
            // the selected tab.
            if (TextUtils.isEmpty(numEt.getText().toString().trim())) {
                if (type == 1)
                    ToastUtils.show("请输入微信号");
                else
                    ToastUtils.show("请输入QQ号");
                return;
            }
            // All values go to the server as strings, and the account and copy text are trimmed
            // first.
            Map<String, String> map = new HashMap<>();
            // The server expects 2 for WeChat and 1 for QQ
            map.put("type", type == 1 ? "2" : "1");
            map.put("account", numEt.getText().toString().trim());
            // Copy text is sent only when it is non-blank; otherwise the key is left out of the
            // map.
            if(!TextUtils.isEmpty(contentEt.getText().toString().trim()))
                map.put("copywriting", contentEt.getText().toString().trim());
            // The same map serves both requests; edit mode only adds the record's id.
            if (prizePeople != null) {
                map.put("id", prizePeople.getId());
                editPresenter.editPrizePeople(map);
            } else
                addPresenter.addPrizePeople(map);
        } else if (view.getId() == R.id.wx_tv) {
            // Tapping the tab that is already selected does nothing, so the styling is not applied
            // again.
            if (type == 1)
                return;
            ShapeUtils.setShapeBackground(copyTv, 0f, 0, 15, R.color.color_09bb07);
            // The typed account is kept across tab switches; only the placeholder and hint change
            // to the new account kind.
            if (TextUtils.isEmpty(numEt.getText().toString().trim()))
                numTv.setText("此处显示微信号");
            else
                numTv.setText(numEt.getText().toString().trim());
            numEt.setHint("请输入微信号");
            if(TextUtils.isEmpty(contentEt.getText().toString().trim()))
                contentTv.setText("点击按钮一键复制");
            else
            contentTv.setText(contentEt.getText().toString().trim());
            avatarIv.setImageResource(R.mipmap.wx_people_s);
            numTitleTv.setText("微信号");
            type = 1;
            ShapeUtils.setCornersBackground(wxTv, 0, 0, 2f, 0f, 0f, 2f, R.color.color_f44c4c);
            ShapeUtils.setCornersBackground(qqTv, 1, R.color.color_d2d2d2, 0, 2f, 2f, 0, 0);
            wxTv.setTextColor(getResources().getColor(R.color.color_ffffff));
            qqTv.setTextColor(getResources().getColor(R.color.color_444444));
        } else if (view.getId() == R.id.qq_tv) {
            // Mirror of the WeChat branch: it sets type to 2 and applies the blue button and the
            // QQ labels.
            if (type == 2)
                return;
            ShapeUtils.setShapeBackground(copyTv, 0f, 0, 15, R.color.color_00baff);
            if (TextUtils.isEmpty(numEt.getText().toString().trim()))
                numTv.setText("此处显示QQ号");
            else
                numTv.setText(numEt.getText().toString().trim());
            numEt.setHint("请输入QQ号");
            if(TextUtils.isEmpty(contentEt.getText().toString().trim()))
                contentTv.setText("点击按钮一键复制");
            else
            contentTv.setText(contentEt.getText().toString().trim());
            avatarIv.setImageResource(R.mipmap.qq_people_s);
            numTitleTv.setText("QQ号");
            type = 2;
            ShapeUtils.setCornersBackground(qqTv, 0, 0, 0, 2f, 2f, 0, R.color.color_f44c4c);
            ShapeUtils.setCornersBackground(wxTv, 1, R.color.color_d2d2d2, 2f, 0, 0, 2f, 0);
            wxTv.setTextColor(getResources().getColor(R.color.color_444444));
            qqTv.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String errorNo, String strMsg) {
        // The message from the failed request is shown as is, the screen stays open and the form
        // keeps its input.
        ToastUtils.show(strMsg);
    }

    @Override
    public void onRequestSuccess(String tag, Object object) {
        // A tag that matches neither presenter shows no toast but still posts the event and
        // closes.
        if (TextUtils.equals(addTag, tag))
            ToastUtils.show("添加成功");
        else if (TextUtils.equals(editTag, tag))
            ToastUtils.show("修改成功");
        // Event code 171 with an empty payload is posted for both add and edit before the screen
        // closes.
        RxBus.getDefault().post(171, "");
        finish();
    }

    @Override
    public void onRequestFinish(String tag) {
    }
}
