/*
 * Success screen shown after a prize is published, with two ways onward. The first button opens a
 * new ReleasePrizeActivity and closes this one. The second closes PrizeCaoGaoActivity through
 * ActivityStack, posts RxBus code 84 with value 0 and closes this screen.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

public class ReleasePrizeSucActivity extends BaseActivity2 {
    PublicTitle titleBar;
    TextView btnFirst, btnSecond;
    String prizeId;

    @Override protected int getLayoutId() {
        return R.layout.activity_release_prize_suc;
    }

    @Override protected int getStatusBarColor() {
        return 0;
    }

    @Override public void initData() {
        // Reads the prizeId extra, which is null when the caller did not pass it.
        prizeId = getIntent().getStringExtra("prizeId");
    }

    @Override public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(btnFirst, this);
        ClickUtils.setOnClick(btnSecond, this);
    }

    @Override public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        btnFirst = findViewById(R.id.btn1);
        btnSecond = findViewById(R.id.btn2);

        titleBar.setTitleTv("发布成功");
        // Gives the two buttons rounded backgrounds of different colours.
        ShapeUtils.setShapeBackground(btnFirst, 0, 0, 4, R.color.color_f2f2f2);
        ShapeUtils.setShapeBackground(btnSecond, 0, 0, 4, R.color.color_f44c4c);
    }

    @Override public void onViewClick(View view, Object o) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.btn1) {
            // Starts a fresh ReleasePrizeActivity and then finishes, so this success screen is not
            // left behind it.
            startActivity(new Intent(this, ReleasePrizeActivity.class));
            finish();
        } else if (id == R.id.btn2) {
            // Closes the draft list screen, if it is on the stack, before posting code 84.
            ActivityStack.getInstance().finishActivity(PrizeCaoGaoActivity.class);
            RxBus.getDefault().post(84, 0);
            finish();
        }
    }
}
