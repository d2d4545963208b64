/*
 * Shows the preset tags of one profile category, lets the user pick up to MAX_SELECTION of them
 * plus one custom tag, and saves the pick to the user profile. The intent's "type", read in
 * initData, picks the profile key and headings in initViews, and resultBaseInfoModel uses it to
 * choose which option list becomes tag views. Tapping a preset tag toggles it in selectTags. The
 * add dialog creates custom tag views in addFlow, and addSelectTags holds the one last tapped.
 * save joins both into one comma-separated value under the category key and, on a success status,
 * returns the list to the caller.
 */
package com.drarilia.shendai.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListActivity extends BaseActivity {
    private FlowLayout flowLayout;
    private FlowLayout addFlow;
    private ImageView backImg;
    private TextView titleText;
    private TextView saveText;
    private TextView flagText;
    private ImageView addImg;
    /**
     * Category number from the intent; 1 to 6 each map to one profile key and heading.
     */
    private int type;
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Profile field name sent by save, set from type in initViews.
     */
    private String key = "";
    private static final int MAX_SELECTION = 3; // 最大可选个数
    private TextView selectCountText;
    private TextView addSelectCountText;

    /**
     * Every preset tag name that has been given a view, in the order added.
     */
    private List<String> userTags = new ArrayList<>();
    /**
     * Preset tags currently chosen, in tap order, never more than MAX_SELECTION.
     */
    private List<String> selectTags = new ArrayList<>();

    /**
     * Text of the chosen custom tag; empty while none is chosen.
     */
    private String addSelectTags = "";

    @Override
    protected void initData() {
        super.initData();
        // Without a "type" extra the screen shows personality tags.
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_tag_list);
        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        flagText = findViewById(R.id.flag_tv);
        flowLayout = findViewById(R.id.flow);
        addImg = findViewById(R.id.add_img);
        addFlow = findViewById(R.id.add_flow);
        saveText = findViewById(R.id.save_text);
        selectCountText = findViewById(R.id.select_count_text);
        addSelectCountText = findViewById(R.id.select_add_count_text);

        String tags = "";
        String title = "";
        // A type outside 1 to 6 leaves the prompt and title empty.
        switch (type) {
            case 1:
                key = "personality_tags";
                tags = "选择你的性格标签";
                title = "性格标签";
                break;
            case 2:
                key = "hobbies";
                tags = "选择你的兴趣爱好";
                title = "兴趣爱好";
                break;
            case 3:
                key = "special_skills";
                tags = "选择你的特长技能";
                title = "特长技能";
                break;
            case 4:
                key = "clothing_style";
                tags = "选择你的着装风格";
                title = "着装风格";
                break;
            case 5:
                key = "music_taste";
                tags = "选择你喜欢的音乐";
                title = "音乐";
                break;
            case 6:
                key = "movie_taste";
                tags = "选择你喜欢的电影";
                title = "电影";
                break;
        }
        flagText.setText(tags);
        titleText.setText(title);
        getBaseInfo();
    }

    /**
     * Gives the same titles as the switch in initViews, and "标签" for any other type.
     */
    private String getTitleByType() {
        switch (type) {
            case 1: return "性格标签";
            case 2: return "兴趣爱好";
            case 3: return "特长技能";
            case 4: return "着装风格";
            case 5: return "音乐";
            case 6: return "电影";
            default: return "标签";
        }
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel model) {
        super.resultBaseInfoModel(model);
        // Clearing the flow first keeps a repeated result from adding the tags twice.
        flowLayout.removeAllViews();
        List<BaseInfoModel.InfoModel> infoModels = null;
        // Type 1 reads the top-level user_tags; types 2 to 5 read lists under requirements, and
        // any other type falls through to movie_type.
        if (type == 1) {
            infoModels = model.user_tags;
        } else if (type == 2) {
            infoModels = model.requirements.interests;
        } else if (type == 3) {
            infoModels = model.requirements.skills;
        } else if (type == 4) {
            infoModels = model.requirements.fashion_style;
        } else if (type == 5) {
            infoModels = model.requirements.music_type;
        } else {
            infoModels = model.requirements.movie_type;
        }

        // Each preset name becomes a tappable view through addTagView.
        for (BaseInfoModel.InfoModel infoModel : infoModels) {
            addTagView(infoModel.name);
        }
    }

    private void save() {
        Map<String, Object> params = new HashMap<>();
        // The custom tag is appended to a copy of the preset selection, so a repeated save sends
        // it once. Up to MAX_SELECTION + 1 values can therefore go out.
        List<String> tags = new ArrayList<>(selectTags);
        if (!addSelectTags.isEmpty()) {
            tags.add(addSelectTags);
        }
        if (!tags.isEmpty()){
            // The list's toString is stripped of its brackets, so ["a", "b"] becomes "a, b". With
            // no tags at all, the key is left out of the request.
            params.put(key, tags.toString().substring(1, tags.toString().length() - 1));
        }

        new HttpUtil().req("api/user/save").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                // A refused save keeps the screen open, so the user can save again.
                if (JSONUtil.parseObj(result).getInt("status") != 1) return;
                Intent intent = new Intent();
                // The returned list includes the custom tag, unlike the list onBackPressed
                // returns.
                intent.putStringArrayListExtra("selectedTags", new ArrayList<>(tags));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    @Override
    protected void initActions() {
        super.initActions();
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Opens a dialog that adds a custom tag to addFlow locally; nothing is sent to the server
        // until save.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建自定义布局
                View dialogView = LayoutInflater.from(TagListActivity.this)
                        .inflate(R.layout.dialog_add_tag, null);

                // 初始化对话框
                AlertDialog dialog = new AlertDialog.Builder(TagListActivity.this)
                        .setView(dialogView)
                        .create();

                dialog.show();

                // 获取视图组件
                EditText editText = dialogView.findViewById(R.id.tag_edit);
                TextView cancelBtn = dialogView.findViewById(R.id.cancel_btn);
                TextView confirmBtn = dialogView.findViewById(R.id.confirm_btn);

                // 设置按钮监听
                cancelBtn.setOnClickListener(view -> dialog.dismiss());

                confirmBtn.setOnClickListener(view -> {
                    // Input is trimmed, and blank input leaves the dialog open with nothing added.
                    String tag = editText.getText().toString().trim();
                    if (!tag.isEmpty()) {
                        // addFlow is passed only for layout parameters; the view is attached later
                        // with addView.
                        View tagView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_add_tag_tv, addFlow, false);
                        TextView textView = tagView.findViewById(R.id.text);
                        ImageView deleteImg = tagView.findViewById(R.id.delete_img);
                        deleteImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFlow.removeView(tagView);
                                // Deleting the selected custom tag unselects it.
                                if (addSelectTags.equals(tag)) {
                                    addSelectTags = "";
                                    addSelectCountText.setText("0/1");
                                }
                            }
                        });
                        textView.setText(tag);
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only one custom tag can be chosen: tapping one replaces the last
                                // choice, and the loop resets every child's look before this one
                                // is highlighted.
                                addSelectTags = tag;
                                for (int i = 0; i < addFlow.getChildCount(); i++) {
                                    View child = addFlow.getChildAt(i);
                                    RelativeLayout tagBox = child.findViewById(R.id.tag_box);
                                    TextView childText = child.findViewById(R.id.text);
                                    tagBox.setBackgroundResource(R.drawable.btn_gray);
                                    childText.setTextColor(getResources().getColor(R.color.text_black));
                                }
                                tagView.setBackgroundResource(R.drawable.btn_blue);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                deleteImg.setBackgroundResource(R.mipmap.delete_black);
                                addSelectCountText.setText("1/1");
                            }
                        });
                        addFlow.addView(tagView);
                        dialog.dismiss();
                    }
                });
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the category type and tag text; on status 1 the tag becomes a new preset view,
     * otherwise the server message is shown.
     */
    private void addTag(String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("tag", tag);

        new HttpUtil().req("api/tag/add").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                if (jsonObject.getInt("status") == 1) {
                    TagListActivity.this.addTagView(tag);
                    Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addTagView(String tag) {
        // The name is recorded before the view is built, so userTags follows the views added to
        // flowLayout.
        userTags.add(tag);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_flag_tv, flowLayout, false);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chosen tag always frees it. An unchosen tag is added only below the
                // limit, so a fourth tap with three chosen shows a toast and changes nothing.
                if (selectTags.contains(tag)) {
                    selectTags.remove(tag);
                    textView.setBackgroundResource(R.drawable.btn_gray);
                    textView.setTextColor(getResources().getColor(R.color.text_black));
                    // The counter reads chosen/limit, for example "2/3".
                    selectCountText.setText(selectTags.size() + "/" + MAX_SELECTION);
                } else {
                    if (selectTags.size() < MAX_SELECTION) {
                        selectTags.add(tag);
                        textView.setBackgroundResource(R.drawable.btn_blue);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        selectCountText.setText(selectTags.size() + "/" + MAX_SELECTION);
                    } else {
                        Toast.makeText(getApplicationContext(), "最多只能选择" + MAX_SELECTION + "个标签", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        flowLayout.addView(view);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with only the preset choices, leaving out addSelectTags, and
        // nothing is saved to the server.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedTags", new ArrayList<>(selectTags));
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
