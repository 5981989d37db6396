/*
 * Shows the header for the current login state and sends taps on the header and four entries to
 * screens or a login prompt. onViewCreated binds the two header views, routes all five clickable
 * views to onViewClick, registers with RxBus and draws the header once; onDestroyView unregisters.
 * Each redraw reads AMTApplication and the KEY_IS_LOGIN preference afresh rather than keeping a
 * copy of the user.
 */
package com.brarolia.xzpcj.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.app.AMTApplication;
import com.brarolia.xzpcj.bean.UserInfo;
import com.brarolia.xzpcj.common.dialog.LoginPromptDialog;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.activity.LoginActivity;
import com.brarolia.xzpcj.ui.activity.PrizeCaoGaoActivity;
import com.brarolia.xzpcj.ui.activity.PrizeJieSaoManagerActivity;
import com.brarolia.xzpcj.ui.activity.PrizePeopleManagerActivity;
import com.brarolia.xzpcj.ui.activity.SettingActivity;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.PreferenceUtils;

/**
 * 我的: the user's avatar and nickname (logged out, the header opens LoginActivity), and the
 * entries 草稿箱, 抽奖介绍, 发起人 (these ask for a login first) and 设置. Follows login (RxBus 14)
 * and logout (23).
 */
public class MineFragment extends Fragment implements OnViewClickListener {

    ImageView headImage;
    TextView nameText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        headImage = view.findViewById(R.id.mine_head_iv);
        nameText = view.findViewById(R.id.mine_name_tv);
        ClickUtils.setOnClick(view.findViewById(R.id.mine_user_rl), this);
        ClickUtils.setOnClick(view.findViewById(R.id.mine_caogao_tv), this);
        ClickUtils.setOnClick(view.findViewById(R.id.mine_jiesao_tv), this);
        ClickUtils.setOnClick(view.findViewById(R.id.mine_people_tv), this);
        ClickUtils.setOnClick(view.findViewById(R.id.mine_setting_tv), this);
        // Registering after the views are bound lets the code 14 and 23 handlers touch headImage
        // and nameText.
        RxBus.getDefault().register(this);
        // showUser ignores its argument; this call draws the header for the state at view
        // creation, since no bus event reached this fragment before registration.
        showUser("");
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no bus event redraws views of a destroyed layout.
        RxBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The same three conditions MainActivity counts as logged in.
     */
    private boolean isLoggedIn() {
        UserInfo info = AMTApplication.getUserInfo();
        return info != null && !TextUtils.isEmpty(info.getUserId()) && (boolean) PreferenceUtils.get("KEY_IS_LOGIN", false);
    }

    @RxSubscribe(code = 14, observeOnThread = EventThread.MAIN)
    public void showUser(String msg) {
        // Example: a saved UserInfo with a userId but KEY_IS_LOGIN false takes the else branch and
        // shows the default avatar and login text.
        if (isLoggedIn()) {
            UserInfo info = AMTApplication.getUserInfo();
            ImageDownloader.getInstance().loadRoundImage(headImage, info.getHeadImg(), R.mipmap.mine_head_default, 30);
            nameText.setText(info.getNickName());
        } else {
            headImage.setImageResource(R.mipmap.mine_head_default);
            nameText.setText(R.string.mine_login);
        }
    }

    @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
    public void logout(String msg) {
        // Redraws from the stored state rather than assuming logged out.
        showUser(msg);
    }

    @Override
    public void onViewClick(View v, Object data) {
        // Settings is checked first so it opens in any login state; logged in, a tap on the header
        // matches no branch and does nothing.
        int id = v.getId();
        if (id == R.id.mine_setting_tv) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (!isLoggedIn()) {
            if (id == R.id.mine_user_rl) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                new LoginPromptDialog(getActivity()).show();
            }
        } else if (id == R.id.mine_caogao_tv) {
            startActivity(new Intent(getActivity(), PrizeCaoGaoActivity.class));
        } else if (id == R.id.mine_jiesao_tv) {
            startActivity(new Intent(getActivity(), PrizeJieSaoManagerActivity.class));
        } else if (id == R.id.mine_people_tv) {
            startActivity(new Intent(getActivity(), PrizePeopleManagerActivity.class));
        }
    }
}
