/*
 * Shows a dialog of contact details for an activity, in one of two modes chosen once in onCreate.
 * An approved participant whose role is not 1 sees the organizer's phone, QQ, WeChat and meeting
 * address, all taken from the ActivityModel, with the user list and report icon hidden. Everyone
 * else sees a horizontal list of the users whose verify_status is 2. The first user's details show
 * by default, and tapping a row swaps in that user's details. The id of whoever is on display is
 * kept in reported_user_id, which the report icon passes to ReportActivity together with the
 * activity id.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.QueueUserModel;
import com.drarilia.shendai.ui.ReportActivity;
import com.drarilia.shendai.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoDialog extends Dialog {
    private HorizontalListView recyclerView;
    private LinearLayout appointmentLocationLayout;
    private ImageView closeImg;
    private ImageView reportImg;
    private TextView wechatText;
    private LinearLayout qqBox;
    private LinearLayout wechatBox;
    private LinearLayout phoneBox;
    private TextView phoneText;
    private TextView qqText;
    private TextView titleText;
    private TextView addressText;
    /**
     * Id of the user whose contact details are showing. It is set by the default selection, the
     * participant view or a row tap, and read when the report icon is tapped; it stays 0 if none
     * of those ran.
     */
    private int reported_user_id;
    /**
     * Starts as the caller's list and is replaced by setupRecyclerView with only the approved
     * users. The adapter reads this field on every call, so it always sees the current list.
     */
    private List<QueueUserModel> userList;
    private ActivityModel activityModel;

    public ContactInfoDialog(Context context, int themeResId, List<QueueUserModel> userList, ActivityModel activityModel) {
        super(context, themeResId);
        this.userList = userList;
        this.activityModel = activityModel;
    }

    /**
     * True only when activityModel and its user_status both exist, the role is anything but 1 and
     * verify_status is 2. Any missing piece yields false, and the list view is used.
     */
    private boolean isParticipant() {
        return activityModel != null &&
                activityModel.user_status != null &&
                activityModel.user_status.role != 1 &&
                activityModel.user_status.verify_status == 2; // 审核通过的参与者
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_info);

        // 设置对话框大小和行为
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // 初始化视图
        initViews();

        // 设置RecyclerView
        setupRecyclerView();

        // 设置点击事件
        setClickListeners();

        // 如果是参与者，显示发起人的联系方式
        if (isParticipant()) {
            // This fills all three contact rows and the address itself, so the participant branch
            // does not use the filtered list.
            setupParticipantView();
        } else if (!userList.isEmpty()) {
            // For everyone else, the first approved user is shown by default. With none, the list
            // stays empty and no contact row or report icon shows. Each contact field must be
            // non-null because isEmpty is called on it.
            reportImg.setVisibility(View.VISIBLE);
            // 普通用户查看，显示默认选择的用户信息
            reported_user_id = userList.get(0).user_id;

            // Each contact row shows with its text only when the value is non-empty and is hidden
            // otherwise. For example, a user with telephone "" and qq "12345" shows no phone row
            // but does show the QQ row.
            if (!userList.get(0).telephone.isEmpty()) {
                phoneBox.setVisibility(View.VISIBLE);
                phoneText.setText(userList.get(0).telephone);
            } else {
                phoneBox.setVisibility(View.GONE);
            }

            if (!userList.get(0).qq.isEmpty()) {
                qqBox.setVisibility(View.VISIBLE);
                qqText.setText(userList.get(0).qq);
            } else {
                qqBox.setVisibility(View.GONE);
            }

            if (!userList.get(0).wechat.isEmpty()) {
                wechatBox.setVisibility(View.VISIBLE);
                wechatText.setText(userList.get(0).wechat);
            } else {
                wechatBox.setVisibility(View.GONE);
            }
        }
    }

    private void setupParticipantView() {
        // 直接使用activity的user_id属性
        reported_user_id = activityModel.user_id;

        if (!activityModel.telephone.isEmpty()) {
            phoneBox.setVisibility(View.VISIBLE);
            phoneText.setText(activityModel.telephone);
        } else {
            phoneBox.setVisibility(View.GONE);
        }

        if (!activityModel.qq.isEmpty()) {
            qqBox.setVisibility(View.VISIBLE);
            qqText.setText(activityModel.qq);
        } else {
            qqBox.setVisibility(View.GONE);
        }

        if (!activityModel.wechat.isEmpty()) {
            wechatBox.setVisibility(View.VISIBLE);
            wechatText.setText(activityModel.wechat);
        } else {
            wechatBox.setVisibility(View.GONE);
        }

        // In this mode the list and the report icon are hidden, and the title and address row
        // switch to the organizer's details.
        recyclerView.setVisibility(View.GONE);
        reportImg.setVisibility(View.GONE);
        titleText.setText("发起人的联系方式和详细地点");
        appointmentLocationLayout.setVisibility(View.VISIBLE);
        // 显示约见地点
        if (activityModel != null) {
            // The address is address followed directly by detailed_address, so "A" and "B" give
            // "AB". A null address shows the placeholder text instead.
            addressText.setText(activityModel.address != null ?
                    activityModel.address + activityModel.detailed_address :
                    "活动地点");
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.contact_recycler_view);
        closeImg = findViewById(R.id.close_img);
        reportImg = findViewById(R.id.report_img);
        titleText = findViewById(R.id.title_text);
        wechatBox = findViewById(R.id.wechat_layout);
        addressText = findViewById(R.id.address_text);
        qqBox = findViewById(R.id.qq_layout);
        appointmentLocationLayout = findViewById(R.id.address_layout);
        phoneBox = findViewById(R.id.phone_layout);
        phoneText = findViewById(R.id.phone_text);
        qqText = findViewById(R.id.qq_text);
        wechatText = findViewById(R.id.wechat_text);
        // Default title for the list mode; setupParticipantView overwrites it later in onCreate.
        titleText.setText("参与人联系方式");
        reportImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到举报页面
                Intent intent = new Intent(getContext(), ReportActivity.class);
                // activityModel is dereferenced here, so the report path expects a non-null model.
                intent.putExtra("partyId", activityModel.id);
                intent.putExtra("reported_user_id", reported_user_id);
                getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Count and items both come from the current userList, so after filtering only
                // approved users get rows.
                return userList.size();
            }

            @Override
            public Object getItem(int position) {
                return userList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the row id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row and binds it from the user at this position.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_info, null);
                ImageView avatarImage = convertView.findViewById(R.id.avatarImage);
                TextView name_text = convertView.findViewById(R.id.name_text);
                TextView state_text = convertView.findViewById(R.id.state_text);
                // The avatar is fetched with Picasso only when the URL is non-empty; otherwise the
                // layout's default image stays.
                if (!userList.get(position).avatar.isEmpty())
                    Picasso.get().load(userList.get(position).avatar).into(avatarImage);
                name_text.setText(userList.get(position).nickname);
                // attend_status 2 shows 已签到 in blue, and any other value shows 未签到 in pink, for
                // both the name and the state text.
                state_text.setText(userList.get(position).attend_status == 2 ? "已签到" : "未签到");
                name_text.setTextColor(userList.get(position).attend_status == 2 ? getContext().getColorStateList(R.color.blue) : getContext().getColorStateList(R.color.pink));
                state_text.setTextColor(userList.get(position).attend_status == 2 ? getContext().getColorStateList(R.color.blue) : getContext().getColorStateList(R.color.pink));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row makes this user the one on display and the one the report
                        // icon will name. The contact rows follow the same show-if-non-empty rule
                        // as the default selection.
                        reported_user_id = userList.get(position).user_id;
                        // 显示所选用户的联系方式
                        if (!userList.get(position).telephone.isEmpty()) {
                            phoneBox.setVisibility(View.VISIBLE);
                            phoneText.setText(userList.get(position).telephone);
                        } else {
                            phoneBox.setVisibility(View.GONE);
                        }
                        if (!userList.get(position).qq.isEmpty()) {
                            qqBox.setVisibility(View.VISIBLE);
                            qqText.setText(userList.get(position).qq);
                        } else {
                            qqBox.setVisibility(View.GONE);
                        }
                        if (!userList.get(position).wechat.isEmpty()) {
                            wechatBox.setVisibility(View.VISIBLE);
                            wechatText.setText(userList.get(position).wechat);
                        } else {
                            wechatBox.setVisibility(View.GONE);
                        }

                    }
                });
                return convertView;
            }
        });
    }

    /**
     * Must run after initViews, which installs the adapter that this method fetches and notifies.
     * Called earlier, getAdapter would return null.
     */
    private void setupRecyclerView() {
        // 过滤出审核通过的用户
        List<QueueUserModel> attendedUsers = new ArrayList<>();
        // A null list is treated as empty, so userList is never null afterwards and the isEmpty
        // check in onCreate holds. For users with verify_status 2, 1, 2, the first and third are
        // kept, in their original order.
        if (userList != null) {
            for (QueueUserModel user : userList) {
                if (user.verify_status == 2) {
                    attendedUsers.add(user);
                }
            }
        }
        userList = attendedUsers;
        ((BaseAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    private void setClickListeners() {
        // The close icon dismisses directly; back presses and outside touches also dismiss,
        // because of the settings in onCreate.
        closeImg.setOnClickListener(v -> dismiss());
    }
}
