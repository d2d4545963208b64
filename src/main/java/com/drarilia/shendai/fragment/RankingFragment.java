/*
 * Shows a ranking screen made of a horizontal banner list and six horizontal avatar rows, all
 * filled from one ranking response. initView binds every view, sets up each "more" icon to open
 * RankingActivity with that row's label, and then calls getData. getData requests
 * "api/info/getRanking" and parses the "result" field into a RankingModel. It then passes each
 * list to the banner adapter or to a new RankingHomeAdapter for its row. The rule icon opens
 * RankingRuleActivity instead.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.RankingBannerAdapter;
import com.drarilia.shendai.model.RankingModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.ui.RankingActivity;
import com.drarilia.shendai.ui.RankingRuleActivity;
import com.drarilia.shendai.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class RankingFragment extends BaseFragment {

    /**
     * Each row is bound and given a horizontal layout in initView, but it gets an adapter only
     * after a successful response, so it stays empty until then.
     */
    private RecyclerView sjRecyclerView, mlRecyclerView, nsRecyclerView, tlRecyclerView, fhRecyclerView, nvsRecyclerView;

    private ImageView moreImg, broadcastImg,
            sjMoreImg, mlMoreImg, nvsMoreImg, nsMoreImg, tlMoreImg, fhMoreImg;
    private HorizontalListView listView;


    /**
     * Holds the last successfully parsed response and stays null until the first success.
     */
    private RankingModel model;
    /**
     * Created in initView before getData runs, so onSuccess can fill this same adapter instead of
     * replacing it.
     */
    private RankingBannerAdapter rankingBannerAdapter;

    @Override
    protected int initLayout() {
        return R.layout.fragment_ranking;
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.listview);
        broadcastImg = view.findViewById(R.id.broadcast_img);
        rankingBannerAdapter = new RankingBannerAdapter(getActivity());
        listView.setAdapter(rankingBannerAdapter);

        sjRecyclerView = view.findViewById(R.id.recyclerView);
        // All six rows use the same non-reversed horizontal LinearLayoutManager.
        sjRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        mlRecyclerView = view.findViewById(R.id.ml_recyclerView);
        mlRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        nsRecyclerView = view.findViewById(R.id.ns_recyclerView);
        nsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // The nvs row and its more icon are bound to the layout's vss_ ids.
        nvsRecyclerView = view.findViewById(R.id.vss_recyclerView);
        nvsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        tlRecyclerView = view.findViewById(R.id.tl_recyclerView);
        tlRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        fhRecyclerView = view.findViewById(R.id.fh_recyclerView);
        fhRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        sjMoreImg = view.findViewById(R.id.sj_more_img);
        mlMoreImg = view.findViewById(R.id.ml_more_img);
        nvsMoreImg = view.findViewById(R.id.vss_more_img);
        nsMoreImg = view.findViewById(R.id.nsb_more_img);
        tlMoreImg = view.findViewById(R.id.tl_more_img);
        fhMoreImg = view.findViewById(R.id.fh_more_img);
        // Each more icon passes its row's label as a String "type" extra, and that label is the
        // only extra RankingActivity receives.
        initMoreActions(tlMoreImg, "天籁榜");
        initMoreActions(sjMoreImg, "社交榜");
        initMoreActions(mlMoreImg, "魅力榜");
        initMoreActions(nvsMoreImg, "女神榜");
        initMoreActions(nsMoreImg, "男神榜");
        initMoreActions(fhMoreImg, "富豪榜");
        // Called last, after every row and the banner adapter exist, because the success callback
        // writes to all of them.
        getData();

        broadcastImg.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getActivity(), RankingRuleActivity.class);
                // Sends an int extra of 2, unlike the more icons, which send a String under the
                // same key.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    private void initMoreActions(ImageView img, String type) {
        // Enlarges the icon's touch area by 10 on each side through the base class helper, so the
        // small icon is easier to hit.
        expandViewTouchDelegate(img, 10, 10, 10, 10);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RankingActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because loading starts from initView instead.
     */
    @Override
    protected void initData(Context context) {

    }


    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        // The request is sent with an empty parameter map.
        new HttpUtil().reqGet("api/info/getRanking").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String res) {
                // Only a status of 1 changes the UI, and any other status leaves the rows as they
                // were. The response string is parsed once for the status and again to extract
                // "result", which Gson then maps onto RankingModel.
                if (JSONUtil.parseObj(res).getInt("status") == 1) {
                    model = new Gson().fromJson(JSONUtil.parseObj(res).getStr("result"), RankingModel.class);
                    // The banner keeps its adapter and is only given a new list followed by a full
                    // refresh.
                    rankingBannerAdapter.setList(model.host_star);
                    rankingBannerAdapter.notifyDataSetChanged();


                    // Every success installs fresh adapters, which replace any from an earlier
                    // load.
                    sjRecyclerView.setAdapter(new RankingHomeAdapter(context, model.social_master));

                    mlRecyclerView.setAdapter(new RankingHomeAdapter(context, model.charm));

                    nsRecyclerView.setAdapter(new RankingHomeAdapter(context, model.male_god));

                    nvsRecyclerView.setAdapter(new RankingHomeAdapter(context, model.female_god));

                    tlRecyclerView.setAdapter(new RankingHomeAdapter(context, model.voice));

                    fhRecyclerView.setAdapter(new RankingHomeAdapter(context, model.wealthy));

                }
            }

            @Override
            public void onError(String res) {
                // Only the base callback's error handling runs, and no view is changed.
                super.onError(res);
            }
        });
    }

    /**
     * Adapter for one ranking row. It inflates item_home_ranking for each entry and binds only the
     * avatar image. As an inner class, it holds a reference to the fragment.
     */
    public class RankingHomeAdapter extends RecyclerView.Adapter<RankingHomeAdapter.ViewHolder> {

        private Context context;

        /**
         * The list reference is stored directly, so the item count and binding both read the list
         * passed in by getData.
         */
        private List<RankingModel.RankItem> rankItemList;

        public RankingHomeAdapter(Context context, List<RankingModel.RankItem> rankItemList) {
            this.context = context;
            this.rankItemList = rankItemList;
        }

        @NonNull
        @Override
        public RankingHomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_ranking, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RankingHomeAdapter.ViewHolder holder, int position) {
            // The position indexes straight into rankItemList, which matches the range reported by
            // getItemCount.
            RankingModel.RankItem item = rankItemList.get(position);
            // An empty avatar skips Picasso, which rejects empty paths. The recycled image view then
            // drops any pending load and shows the layout's default head.
            if (!item.avatar.isEmpty()) {
                Picasso.get().load(item.avatar).into(holder.avatarImg);
            } else {
                Picasso.get().cancelRequest(holder.avatarImg);
                holder.avatarImg.setImageResource(R.mipmap.head_img);
            }
        }

        @Override
        public int getItemCount() {
            // The size is read on each call, so the count follows the stored list.
            return rankItemList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView avatarImg;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarImg = itemView.findViewById(R.id.avatar_img);
            }
        }
    }
}
