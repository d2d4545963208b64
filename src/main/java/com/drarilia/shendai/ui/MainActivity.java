/*
 * Main shell with a five-page ViewPager and a bottom bar. Positions 0 to 4 map to Home, Plaza,
 * Ranking, Message and My, in the same order in the adapter, the click handlers and setSelect. A
 * bar tap calls setSelect and then moves the pager, and scrolling the pager also calls setSelect,
 * so the highlight follows both. On start, an empty stored token shows a login prompt. Pressing
 * back twice within 2000 ms sends the user to the home screen and ends the process.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.fragment.HomeFragment;
import com.drarilia.shendai.fragment.MessageFragment;
import com.drarilia.shendai.fragment.MyFragment;
import com.drarilia.shendai.fragment.PlazaFragment;
import com.drarilia.shendai.fragment.RankingFragment;

public class MainActivity extends BaseActivity {

    LinearLayout bottomBox;
    RelativeLayout homeBox;
    RelativeLayout myBox;
    RelativeLayout rankingBox;
    RelativeLayout plazaBox;
    RelativeLayout messageBox;
    TextView homeText;
    TextView messageText;
    TextView plazaText;
    TextView myText;
    TextView rankingText;
    ImageView homeImg;
    ImageView myImg;
    ImageView rankingImg;
    ImageView plazaImg;
    ImageView messageImg;
    ViewPager viewPager;

    /**
     * Time of the last back press that showed the exit warning. It starts at 0, so the first press
     * always warns.
     */
    private long exitTime;


    /**
     * The positive button opens LoginActivity, and the negative listener does nothing.
     */
    private void showLoginTipDialog() {
        HintDialog dialog = new HintDialog(MainActivity.this, R.style.dialog, "未检测到账号登录，部分功能不可用，请点击前往登录！");
        dialog.setSureText("前往");
        dialog.setCancleText("取消");
        dialog.setTitle("登录提醒");
        dialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }

            @Override
            public void negative() {

            }
        });
        dialog.show();
    }

    @Override
    protected void initData() {
        super.initData();

        // The token is the one LoginActivity saves on a successful login; an empty string means no
        // session. getToken() must not return null here.
        if (sharedPreferencesDB.getToken().isEmpty()) {
            showLoginTipDialog();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_main);
        bottomBox = findViewById(R.id.bottom_box);
        // The home tab is bound to the order_* view ids.
        homeBox = findViewById(R.id.order_box);
        myBox = findViewById(R.id.my_box);
        plazaBox = findViewById(R.id.plaza_box);
        messageBox = findViewById(R.id.message_box);
        homeText = findViewById(R.id.order_text);
        messageText = findViewById(R.id.message_text);
        plazaText = findViewById(R.id.plaza_text);
        myText = findViewById(R.id.my_text);
        homeImg = findViewById(R.id.order_img);
        myImg = findViewById(R.id.my_img);
        plazaImg = findViewById(R.id.plaza_img);
        messageImg = findViewById(R.id.message_img);
        viewPager = findViewById(R.id.viewpager);
        rankingBox = findViewById(R.id.ranking_box);
        rankingImg = findViewById(R.id.ranking_img);
        rankingText = findViewById(R.id.ranking_text);

        // Gives the pager the five-page adapter below, backed by the support fragment manager.
        viewPager.setAdapter(new SubPageFragmentAdapter(getSupportFragmentManager()));

        initSDK();
    }

    private void initSDK() {
        // Tells the location SDK that privacy consent has been given, before the location
        // permission check in initActions.
        LocationClient.setAgreePrivacy(true);
    }


    @Override
    protected void initActions() {
        super.initActions();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setSelect(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        // 定位：附近的圈子和派对用到当前位置
        checkLocationPermission();
        // 点击主页
        homeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab passes the same index to setSelect and setCurrentItem, and that index
                // must match the case order in getItem.
                setSelect(0);
                viewPager.setCurrentItem(0);
            }
        });
        plazaBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(1);
                viewPager.setCurrentItem(1);
            }
        });
        messageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(3);
                viewPager.setCurrentItem(3);
            }
        });
        myBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(4);
                viewPager.setCurrentItem(4);
            }
        });
        rankingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBox.setBackgroundResource(R.color.black);
                viewPager.setCurrentItem(2);
                setSelect(2);
            }
        });
    }

    /**
     * Resets all five tabs to black text with the _n icons on a white bar, then highlights one tab
     * with main_color and its _h icon. A position outside 0 to 4 leaves every tab unhighlighted.
     */
    private void setSelect(int position) {
        bottomBox.setBackgroundResource(R.color.white);
        homeText.setTextColor(getResources().getColorStateList(R.color.black));
        myText.setTextColor(getResources().getColorStateList(R.color.black));
        plazaText.setTextColor(getResources().getColorStateList(R.color.black));
        messageText.setTextColor(getResources().getColorStateList(R.color.black));
        rankingText.setTextColor(getResources().getColorStateList(R.color.black));
        homeImg.setBackgroundResource(R.mipmap.home_n);
        myImg.setBackgroundResource(R.mipmap.my_n);
        plazaImg.setBackgroundResource(R.mipmap.plaze_n);
        messageImg.setBackgroundResource(R.mipmap.message_n);
        rankingImg.setBackgroundResource(R.mipmap.ranking_n);

        if (position == 0) {
            homeText.setTextColor(getResources().getColorStateList(R.color.main_color));
            homeImg.setBackgroundResource(R.mipmap.home_h);
        } else if (position == 1) {
            plazaText.setTextColor(getResources().getColorStateList(R.color.main_color));
            plazaImg.setBackgroundResource(R.mipmap.plaze_h);
        } else if (position == 2) {
            rankingText.setTextColor(getResources().getColorStateList(R.color.main_color));
            rankingImg.setBackgroundResource(R.mipmap.ranking_h);
        } else if (position == 3) {
            messageText.setTextColor(getResources().getColorStateList(R.color.main_color));
            messageImg.setBackgroundResource(R.mipmap.message_h);
        } else if (position == 4) {
            myText.setTextColor(getResources().getColorStateList(R.color.main_color));
            myImg.setBackgroundResource(R.mipmap.my_h);
        }
    }

    /**
     * 点击两次退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // For example, a press at 5000 ms records exitTime. A second press at 6500 ms
                    // gives 1500, which is not over 2000, so the app exits; a press at 7500 ms
                    // instead warns again and resets the timer.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        System.exit(0);
                    }
                    // Consumes the back key-down event so the activity is not finished by the
                    // default back handling. All other keys fall through to super.
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Creates a new fragment the first time each position is requested. The null default is never
     * reached because getCount limits positions to 0 through 4.
     */
    public class SubPageFragmentAdapter extends FragmentStatePagerAdapter {

        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new PlazaFragment();
                case 2:
                    return new RankingFragment();
                case 3:
                    return new MessageFragment();
                case 4:
                    return new MyFragment();
                default:
                    return null;
            }
        }

        /**
         * The empty body skips the superclass removal, so a fragment stays in the fragment manager
         * after it is scrolled away.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁Fragment
        }
    }

}
