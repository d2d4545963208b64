/*
 * Builds the signed-in user's profile tab, with a side drawer of settings rows. initView binds the
 * views, shows the current cache size, requests the base configuration, wires every click
 * listener, applies the logged-in or logged-out look and, when the ad flag is 1, loads a banner.
 * Whether a token is saved in sharedPreferencesDB decides which rows open a screen and which show
 * the login prompt. onResume reloads the user record when a token exists; getData then fills the
 * profile, rebinds the friend, following and follower rows and restyles the membership card.
 * Permission results for the customer-service dialog are passed back to that dialog.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.hutool.json.JSONUtil;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.CustomerServiceDialog;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.ui.AuthenticationActivity;
import com.drarilia.shendai.ui.CircleListActivity;
import com.drarilia.shendai.ui.FriendListActivity;
import com.drarilia.shendai.ui.GiftActivity;
import com.drarilia.shendai.ui.GoldActivity;
import com.drarilia.shendai.ui.GoldMallActivity;
import com.drarilia.shendai.ui.HelpFeedActivity;
import com.drarilia.shendai.ui.InviteFriendActivity;
import com.drarilia.shendai.ui.LoginActivity;
import com.drarilia.shendai.ui.MedalActivity;
import com.drarilia.shendai.ui.MessageSettingActivity;
import com.drarilia.shendai.ui.ModifyPasswordActivity;
import com.drarilia.shendai.ui.NobilityCenterActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.PartyActivity;
import com.drarilia.shendai.ui.PersonalInfoActivity;
import com.drarilia.shendai.ui.PrivacyPermissionActivity;
import com.drarilia.shendai.ui.RankingRuleActivity;
import com.drarilia.shendai.ui.RecentVisitActivity;
import com.drarilia.shendai.ui.RechargeActivity;
import com.drarilia.shendai.ui.TaskCenterActivity;
import com.drarilia.shendai.ui.TeenagerModeActivity;
import com.drarilia.shendai.ui.WebViewActivity;
import com.drarilia.shendai.ui.ZhuxiaoActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Uses sharedPreferencesDB, context, getBaseInfo, showLoginTipDialog and loadBannerAd, which are
 * inherited, since none of them is declared or imported here.
 */
public class MyFragment extends BaseFragment {
    /**
     * Settings drawer that opens from the END edge; most drawer rows close it right after starting
     * their screen.
     */
    DrawerLayout drawerLayout;
    private LinearLayout topRightBox, sexBox;
    private RelativeLayout memberBox, zhuxiaoBox, rechageBox;
    ImageView headImg, shimimgImg, sexImg, settingImg;
    private TextView stateText, timeText, phoneText, loginText;
    TextView ageText, nickNameText, signatureText, nobilityText;
    private RelativeLayout  recentlyBox, goldBox, feedBox, pwdBox, phoneBox;
    private LinearLayout medalBox, giftBox, partyBox, circleBox, guanzhuBox, fensiBox, haoyouBox, personalBox;
    private RelativeLayout taskBox, msgBox, agreeBox, cacheBox, autoBox, aboutBox, ruleBox, xieyiBox, yinsiBox,
            qsnBox, customerServiceBox, goldMallBox, inviteBox;
    /**
     * Null until the first successful getData, and replaced by a new object on every later
     * successful reload.
     */
    private UserModel userModel;
    TextView logoutText, cacheText, autoStateText, phoneBindText, friendText, guanzhuText,
            fensiText;
    /**
     * Only filled when the ad flag read in initView equals 1; otherwise it stays as the layout
     * left it.
     */
    private FrameLayout bannerContainer;
    /**
     * Besides showing the balance, its text is the "money" extra that the gold and task rows send,
     * so before the first load they send whatever text the layout holds.
     */
    private TextView moneyText;
    /**
     * A new dialog is built on each customer-service click and kept here so
     * onRequestPermissionsResult can reach the latest one.
     */
    private CustomerServiceDialog customerServiceDialog;//客服dialog

    @Override
    protected int initLayout() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData(Context context) {

    }

    @Override
    protected void initView(View view) {
        bannerContainer = view.findViewById(R.id.banner_container);
        phoneText = view.findViewById(R.id.phone_text);
        loginText = view.findViewById(R.id.login_text);
        topRightBox = view.findViewById(R.id.top_right_box);
        memberBox = view.findViewById(R.id.member_box);
        timeText = view.findViewById(R.id.time_text);
        stateText = view.findViewById(R.id.state_text);
        medalBox = view.findViewById(R.id.medal_box);
        giftBox = view.findViewById(R.id.gift_box);
        partyBox = view.findViewById(R.id.party_box);
        goldMallBox = view.findViewById(R.id.gold_mall_box);
        goldBox = view.findViewById(R.id.gold_box);
        inviteBox = view.findViewById(R.id.invite_box);
        recentlyBox = view.findViewById(R.id.recently_box);
        circleBox = view.findViewById(R.id.circle_box);
        settingImg = view.findViewById(R.id.setting_img);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        nobilityText = view.findViewById(R.id.nobility_text);
        taskBox = view.findViewById(R.id.task_box);
        personalBox = view.findViewById(R.id.personal_box);
        rechageBox = view.findViewById(R.id.rechage_box);

        aboutBox = view.findViewById(R.id.about_box);
        ruleBox = view.findViewById(R.id.rule_box);
        agreeBox = view.findViewById(R.id.agree_box);
        cacheBox = view.findViewById(R.id.cache_box);
        msgBox = view.findViewById(R.id.msg_box);
        autoBox = view.findViewById(R.id.auto_box);
        pwdBox = view.findViewById(R.id.pwd_box);
        phoneBox = view.findViewById(R.id.phone_box);
        feedBox = view.findViewById(R.id.feedBox);
        headImg = view.findViewById(R.id.avatarImage);
        nickNameText = view.findViewById(R.id.name_text);
        shimimgImg = view.findViewById(R.id.shiming_img);
        sexImg = view.findViewById(R.id.sex_img);

        zhuxiaoBox = view.findViewById(R.id.zhuxiao_box);
        sexBox = view.findViewById(R.id.sex_box);
        ageText = view.findViewById(R.id.age_text);
        friendText = view.findViewById(R.id.friend_text);
        guanzhuText = view.findViewById(R.id.guanzhu_text);
        fensiText = view.findViewById(R.id.fensi_text);
        signatureText = view.findViewById(R.id.signature_text);

        guanzhuBox = view.findViewById(R.id.guanzhu_box);
        fensiBox = view.findViewById(R.id.fensi_box);
        haoyouBox = view.findViewById(R.id.haoyou_box);
        logoutText = view.findViewById(R.id.logout_text);
        cacheText = view.findViewById(R.id.cache_text);
        autoStateText = view.findViewById(R.id.auto_state_text);
        phoneBindText = view.findViewById(R.id.phone_bind_text);
        yinsiBox = view.findViewById(R.id.yinsi_box);
        // The user-agreement row is the view with id user_box, even though the field is called
        // xieyiBox.
        xieyiBox = view.findViewById(R.id.user_box);
        customerServiceBox = view.findViewById(R.id.customer_service_box);
        qsnBox = view.findViewById(R.id.qsn_box);
        moneyText = view.findViewById(R.id.money_text);

        // Every findViewById above must run first, because getCacheSize, initActions and noLogin
        // all use these fields. The cache size is measured here on the calling thread.
        cacheText.setText(getCacheSize());
        getBaseInfo();//get基础配置，官方客服号码等
        initActions();
        noLogin();
        // The banner loads only when the stored ad flag is exactly 1; any other value leaves the
        // container empty.
        if(sharedPreferencesDB.getAdPower()==1){
            loadBannerAd(bannerContainer);
        }
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        if(baseInfoModel.platform.contact_number.isEmpty()){
            customerServiceBox.setVisibility(View.GONE);
        }else{
            phoneText.setText(baseInfoModel.platform.contact_number);
        }
    }


    /**
     * Handles both states, keyed only on whether the stored token is empty. With no token it shows
     * placeholder name and signature, a login button, the not-opened membership style and no sex
     * badge. With a token it swaps the login button for the logout and top-right controls. It runs
     * once from initView and again after each successful getData.
     */
    private void noLogin() {
        if (sharedPreferencesDB.getToken().isEmpty()) {
            logoutText.setVisibility(View.GONE);

            nickNameText.setText("SD9527");
            signatureText.setText("慵懒的小朋友，没有签名~");
            loginText.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
            weikaitong();
            topRightBox.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            sexBox.setVisibility(View.GONE);
        } else {
            logoutText.setVisibility(View.VISIBLE);
            topRightBox.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        }
    }

    private void initActions() {

        // Opens the user agreement in WebViewActivity, passing a title and a URL taken from a
        // string resource; no login is required.
        xieyiBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", context.getString(R.string.app_user));
                context.startActivity(intent);
            }
        });
        // Same as the agreement row, but with the privacy-policy title and the app_agreement URL
        // resource.
        yinsiBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", context.getString(R.string.app_agreement));//隐私声明
                context.startActivity(intent);
            }
        });

        // The rule row and the about row open the same RankingRuleActivity and differ only in the
        // int "type" extra, 4 here and 5 for about.
        ruleBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(getActivity(), RankingRuleActivity.class);
                i.putExtra("type", 4);
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        // With no token the gear shows the login prompt instead of opening the settings drawer.
        settingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        // Logs out on this device only, with no server request. The login screen is started first.
        // The stored token and user id are then blanked, so later token checks see a logged-out
        // user, and the host activity is finished.
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPreferencesDB.getToken().isEmpty()) {
                    return;
                }
                HintDialog hintDialog = new HintDialog(getActivity(), R.style.dialog,
                        "退出登录", "确定退出登录？");
                hintDialog.setTitle("");
                hintDialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        sharedPreferencesDB.setToken("");
                        sharedPreferencesDB.setUserId("");
                        getActivity().finish();
                    }

                    @Override
                    public void negative() {

                    }
                });
                hintDialog.show();
            }
        });

        // The phone row and the password row share ModifyPasswordActivity and are told apart by
        // the string extra "type", "phone" or "pwd".
        phoneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ModifyPasswordActivity.class);
                i.putExtra("type", "phone");
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        pwdBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ModifyPasswordActivity.class);
                i.putExtra("type", "pwd");
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MessageSettingActivity.class);
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        agreeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PrivacyPermissionActivity.class);
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        aboutBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RankingRuleActivity.class);
                i.putExtra("type", 5);
                startActivity(i);
                drawerLayout.closeDrawer(Gravity.END);

            }
        });
        // The guard here repeats in the member rows below: an empty token shows the login prompt,
        // and only a saved token opens the screen.
        medalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), MedalActivity.class));
                }
            }
        });
        nobilityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), NobilityCenterActivity.class));
                }
            }
        });
        personalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                }
            }
        });
        giftBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), GiftActivity.class));
                }
            }
        });
        partyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), PartyActivity.class));
                }
            }
        });
        circleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), CircleListActivity.class));
                }
            }
        });
        inviteBox.setOnClickListener(new View.OnClickListener() {//邀请好友
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), InviteFriendActivity.class));//邀请好友
                }
            }
        });

        // Opens the account-cancellation screen with no token check.
        zhuxiaoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ZhuxiaoActivity.class));
            }
        });
        recentlyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), RecentVisitActivity.class));//最近访问
                }
            }
        });

        goldBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    // Passes the balance as the text currently shown in moneyText, not a number
                    // read from userModel.
                    Intent i = new Intent(getActivity(), GoldActivity.class);
                    i.putExtra("money", moneyText.getText().toString());
                    startActivity(i);
                }
            }
        });

        goldMallBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), GoldMallActivity.class));
                }
            }
        });
        rechageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    startActivity(new Intent(getActivity(), RechargeActivity.class));
                }
            }
        });
        personalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    Intent intent = new Intent(getActivity(), OtherPersonalActivity.class);//个人主页
                    // The profile page gets the user id saved in preferences, so it does not need
                    // userModel to have loaded.
                    intent.putExtra("userId", sharedPreferencesDB.getUserId());
                    startActivity(intent);
                }
            }
        });
        taskBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesDB.getToken().isEmpty()) {
                    showLoginTipDialog();
                } else {
                    Intent i = new Intent(getActivity(), TaskCenterActivity.class);//任务中心
                    i.putExtra("money", moneyText.getText().toString());
                    i.putExtra("head", userModel != null ? userModel.avatar : "");
                    startActivity(i);
                }
            }
        });
        // The feedback and customer-service rows need no login.
        feedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //意见反馈
                startActivity(new Intent(getActivity(), HelpFeedActivity.class));
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        //联系客服
        customerServiceBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from whatever phoneText shows at click time, which is the number from
                // resultBaseInfoModel if that has arrived. The fragment itself is handed to the
                // dialog, and the field keeps the dialog for permission results.
                customerServiceDialog =
                        new CustomerServiceDialog(getActivity(), MyFragment.this, phoneText.getText().toString());
                customerServiceDialog.show();
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        cacheBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is measured again at click time, so the prompt shows the current total
                // and not the one from initView.
                String cacheSize = getCacheSize(); // 获取缓存大小
                HintDialog hintDialog = new HintDialog(getActivity(), R.style.dialog,
                        "当前缓存大小: " + cacheSize + "\n" + "是否清除缓存？");
                hintDialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        // clearCache works on a background thread, so the drawer closes straight
                        // away and does not wait for the deletion.
                        clearCache();
                        drawerLayout.closeDrawer(Gravity.END);
                    }

                    @Override
                    public void negative() {

                    }
                });
                hintDialog.setTitle("清除缓存");
                hintDialog.show();
            }
        });
        autoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only verify_status 0 (labelled not verified) and 3 (labelled failed) open the
                // authentication screen. Status 1 or 2, or a userModel that has not loaded yet,
                // only closes the drawer.
                if (userModel != null && (userModel.verify_status == 0 || userModel.verify_status == 3)) {
                    Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                    intent.putExtra("verifyStatus", userModel.verify_status);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        qsnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//青少年模式
                Intent intent = new Intent(getActivity(), TeenagerModeActivity.class);//青少年模式
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!sharedPreferencesDB.getToken().isEmpty()) {
            getData();
        }
    }

    /**
     * Asks the server to log out. Only a status of 1 clears the saved token and user id, opens the
     * login screen and finishes the activity. The server's message is shown as a toast in every
     * case.
     */
    private void logout() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().req("api/user/logout").res(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onSuccess(String result) {
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    sharedPreferencesDB.setToken("");
                    sharedPreferencesDB.setUserId("");
                    getActivity().finish();
                }
                Toast.makeText(getActivity(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取缓存大小
    private String getCacheSize() {
        // Adds together the byte totals of the internal cache directory and, when there is one,
        // the external cache directory; getExternalCacheDir returns null when shared storage is
        // unavailable.
        long size = 0;
        File cacheDir = getActivity().getCacheDir();
        size += FileUtils.getLength(cacheDir);

        if (getActivity().getExternalCacheDir() != null) {
            File extCacheDir = getActivity().getExternalCacheDir();
            size += FileUtils.getLength(extCacheDir);
        }

        return formatFileSize(size);
    }

    // 将字节格式化为适当的单位
    private String formatFileSize(long size) {
        // Picks a unit by thresholds and keeps one decimal. For example 1023 gives "1023B", 1536
        // gives "1.5KB" and 5,242,880 gives "5.0MB". The separator follows the default locale, so
        // some devices show "1,5KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1fMB", size / 1024f / 1024f);
        } else {
            return String.format("%.1fGB", size / 1024f / 1024f / 1024f);
        }
    }


    // 执行清除缓存的操作
    private void clearCache() {
        // Deletes on a worker thread so a large cache does not block the UI. Both UI updates go
        // through runOnUiThread because views may only be touched on the main thread. The label is
        // set to "0KB" directly, without measuring again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteDir(getActivity().getCacheDir());
                    if (getActivity().getExternalCacheDir() != null) {
                        deleteDir(getActivity().getExternalCacheDir());
                    }

                    // 在主线程中更新 UI
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cacheText.setText("0KB"); // 更新缓存文本
                            Toast.makeText(getActivity(), "缓存清除成功", Toast.LENGTH_SHORT).show();//清除
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "缓存清除失败", Toast.LENGTH_SHORT).show();//清除失败
                        }
                    });
                }
            }
        }).start();
    }

    // 递归删除文件或目录
    private boolean deleteDir(File dir) {
        // Deletes depth-first: each child first, then the directory itself. It stops at the first
        // child that can't be deleted and returns false. For a directory holding file a and
        // subfolder b with file c, it deletes a, then c, then b, then the directory. A path that
        // is neither a file nor a directory returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        // GETs the signed-in user's record. Only a status of 1 updates the screen; any other
        // status shows the server message.
        new HttpUtil().reqGet("api/user/info").resGet(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onSuccess(String result) {
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    // Runs again so the logged-in visibility (logout shown, login hidden) is
                    // applied before the fields are filled.
                    noLogin();
                    // The user object sits under "result" as a JSON string. userModel stays null
                    // until this succeeds; until then the task row passes an empty avatar and the
                    // verification row only closes the drawer.
                    userModel = new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), UserModel.class);
                    phoneBindText.setText("已绑定");
                    // An empty nickname falls back to the same placeholder used when logged out.
                    nickNameText.setText(userModel.nickname.isEmpty() ? "SD9527" : userModel.nickname);
                    moneyText.setText(userModel.money + "");
                    // An empty avatar skips loading, so headImg keeps whatever image it already
                    // shows.
                    if (!userModel.avatar.isEmpty()) Picasso.get().load(userModel.avatar).into(headImg);
                    // The real-name badge is made visible only for status 2 and is not hidden
                    // again here.
                    if (userModel.verify_status == 2) shimimgImg.setVisibility(View.VISIBLE);

                    // The gender/age badge is shown only when sex is 1 or 2 and age is not "0",
                    // also on a reload after the user filled them in. Its colours below are set in
                    // either case, and any sex other than 1 gets the pink female styling.
                    if ((userModel.sex == 1 || userModel.sex == 2) && !userModel.age.equals("0")) {
                        sexBox.setVisibility(View.VISIBLE);
                    } else {
                        sexBox.setVisibility(View.GONE);
                    }
                    if (userModel.sex == 1) {
                        sexBox.setBackgroundResource(R.drawable.bg_29);
                        sexImg.setBackgroundResource(R.mipmap.male_img);
                    } else {
                        sexBox.setBackgroundResource(R.drawable.btn_pink);
                        sexImg.setBackgroundResource(R.mipmap.female_img);
                    }
                    // Maps verify_status to a label: 0 not verified, 1 pending, 2 verified, and
                    // any other value failed.
                    autoStateText.setText(userModel.verify_status == 0 ? "未认证" :
                            userModel.verify_status == 1 ? "待审核" :
                                    userModel.verify_status == 2 ? "已认证" : "未通过");
                    signatureText.setText(userModel.signature);
                    // Age is shown as text, or empty when the server sends none.
                    ageText.setText(userModel.age != null ? userModel.age + "" : "");
                    friendText.setText(userModel.friend_count + "");
                    guanzhuText.setText(userModel.following_count + "");
                    fensiText.setText(userModel.follower_count + "");
                    // The three count rows get listeners only after a successful load, so until
                    // then they do nothing. Each listener reads userModel.id when clicked, so it
                    // uses the latest loaded user, and the "type" extras 1, 2 and 3 select
                    // friends, following and followers.
                    haoyouBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), FriendListActivity.class);
                            i.putExtra("type", 1);//好友
                            i.putExtra("userId", userModel.id + "");
                            startActivity(i);
                        }
                    });
                    guanzhuBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), FriendListActivity.class);
                            i.putExtra("type", 2);//关注
                            i.putExtra("userId", userModel.id + "");
                            startActivity(i);
                        }
                    });
                    fensiBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), FriendListActivity.class);
                            i.putExtra("type", 3);//粉丝
                            i.putExtra("userId", userModel.id + "");
                            startActivity(i);
                        }
                    });
                    //更新会员状态
                    updateMembershipStatus(userModel);
                } else {
                    Toast.makeText(getActivity(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are left to the base callback; the screen keeps its current content.
                super.onError(error);
            }
        });
    }

    /**
     * 更新会员状态
     *
     * @param userModel 用户信息
     */
    private void updateMembershipStatus(UserModel userModel) {
        // 检查用户是否已开通会员且有效期未过期
        if (userModel.is_vip == 1) {
            long currentTimeMillis = System.currentTimeMillis();
            if (userModel.vip_expire_time * 1000L > currentTimeMillis) {
                // 会员有效期未过期
                String expireDate = formatTimestamp(userModel.vip_expire_time * 1000L); // 转换时间戳为日期格式
                timeText.setText("有效期至: " + expireDate);
                timeText.setVisibility(View.VISIBLE);
                stateText.setText("已开通会员");
                memberBox.setBackgroundResource(R.mipmap.member_bg);
                // 获取 stateText 的 LayoutParams
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                // 移除居中对齐规则
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                // 设置顶部边距，例如设置为 12dp
                layoutParams.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
                // 更新 stateText 的 LayoutParams
                stateText.setLayoutParams(layoutParams);
            } else {
                // 会员有效期已过期
                stateText.setText("会员已过期");
                timeText.setVisibility(View.GONE);
                // 获取 stateText 的 LayoutParams
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                // 添加居中对齐规则
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // 清除顶部边距
                layoutParams.topMargin = 0;
                // 更新 stateText 的 LayoutParams
                stateText.setLayoutParams(layoutParams);
            }
        } else {
            // 用户未开通会员
            weikaitong();
        }
    }

    /**
     * Applies the not-opened membership style: state text, card background, grey nobility button,
     * white state text, and the state text centered again with no top margin. Used both when
     * logged out and when the user has no membership.
     */
    private void weikaitong() {
        stateText.setText("未开通");
        timeText.setVisibility(View.GONE);
        memberBox.setBackgroundResource(R.mipmap.member_bg1);
        nobilityText.setBackgroundResource(R.drawable.bg_f1_2);
        nobilityText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        stateText.setTextColor(getResources().getColorStateList(R.color.white));
        // 获取 stateText 的 LayoutParams
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
        // 添加居中对齐规则
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // 清除顶部边距
        layoutParams.topMargin = 0;
        // 更新 stateText 的 LayoutParams
        stateText.setLayoutParams(layoutParams);
    }

    /**
     * 将时间戳转换为日期格式
     *
     * @param timestamp 时间戳
     * @return 日期格式的字符串
     */
    private String formatTimestamp(long timestamp) {
        // Formats in yyyy-MM-dd using the device's default locale and time zone, so the same
        // timestamp can show a different day on devices set to different zones. A new formatter is
        // made on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CustomerServiceDialog.getRequestCallPermission()) {
            // 权限请求的结果返回，通知给 CustomerServiceDialog
            if (customerServiceDialog != null) {
                customerServiceDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
