/*
 * Shows one page of a paged gift grid. newInstance stores the page number, page size and that
 * page's gift list in the arguments, and onCreate reads them back. onCreateView fills a GridView
 * through PublishGiftAdapter. A selection reported by the adapter becomes an index across all
 * pages, sent with the model to the listener from setOnGiftSelectedListener. The listener is only
 * a field, not an argument, so a fragment recreated from its arguments has none until it is set
 * again.
 */
package com.drarilia.shendai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.PublishGiftAdapter;
import com.drarilia.shendai.model.BaseInfoModel;

import java.io.Serializable;
import java.util.List;

public class GiftPageFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_ITEMS_PER_PAGE = "items_per_page";
    private int position;
    private int itemsPerPage;
    private List<BaseInfoModel.InfoModel> gifts;

    public static GiftPageFragment newInstance(int position, int itemsPerPage, List<BaseInfoModel.InfoModel> data) {
        GiftPageFragment fragment = new GiftPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_ITEMS_PER_PAGE, itemsPerPage);
        // The list is cast to Serializable, so the caller must pass a List type that implements
        // it, or this cast throws.
        args.putSerializable("list", (Serializable) data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            itemsPerPage = getArguments().getInt(ARG_ITEMS_PER_PAGE);
            // Unchecked cast back to the element type. Without arguments the fields stay 0, 0 and
            // null.
            gifts = (List<BaseInfoModel.InfoModel>) getArguments().getSerializable("list");
        }
    }

    /**
     * Not kept in the arguments bundle.
     */
    private OnGiftSelectedListener onGiftSelectedListener;

    public interface OnGiftSelectedListener {
        void onGiftSelected(int position, BaseInfoModel.InfoModel model);
    }

    public void setOnGiftSelectedListener(OnGiftSelectedListener listener) {
        this.onGiftSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_page, container, false);
        GridView gridView = view.findViewById(R.id.gridView);


        // Set up the adapter for the page
        PublishGiftAdapter adapter = new PublishGiftAdapter(requireContext());
        adapter.setList(gifts);
        adapter.setGiftSelectLisenter(new PublishGiftAdapter.GiftSelectLisenter() {
            @Override
            public void onSelect(BaseInfoModel.InfoModel model) {
                // With no listener set, the selection is dropped silently.
                if (onGiftSelectedListener != null) {
                    // This turns the in-page position into a global index as page * itemsPerPage +
                    // index in page. For example, with 6 per page, page 2, third item gives
                    // 2*6+2 = 14. indexOf uses equals and returns the first match.
                    int index = position * itemsPerPage + gifts.indexOf(model);
                    onGiftSelectedListener.onGiftSelected(index, model);
                }

            }
        });

        gridView.setAdapter(adapter);

        return view;
    }

}
