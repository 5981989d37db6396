/*
 * Shows the notice that the account has been cancelled. The back arrow, the acknowledge button and
 * the system back key all finish every activity on the ActivityStack instead of going back one
 * screen.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.util.ActivityStack;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

//注销成功页面
public class ZhuXiaoSucActivity extends BaseActivity2 {

    PublicTitle titleBar;
    TextView knowButton;

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id==R.id.public_title_left){
            // Both buttons finish all activities, so no earlier screen is left to return to.
            ActivityStack.getInstance().finishAll();
        }else if (id==R.id.know_tv){
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String code, String msg) {

    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onRequestSuccess(String tag, Object object) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(),  this);
        ClickUtils.setOnClick(knowButton, this);

        // The title and button style are set here, which relies on initView having already found
        // the views.
        titleBar.setTitleTv("账号注销");
        ShapeUtils.setShapeBackground(knowButton,0,0,22,R.color.color_1d1d1d);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        knowButton = findViewById(R.id.know_tv);
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhuxiao_suc;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default one-screen back step with closing every stacked activity.
        ActivityStack.getInstance().finishAll();
    }


}
