/*
 * Shows a list of Cover items in a vertical RecyclerView through CoverAdapter. The covers and the
 * click listener may arrive before or after initView. initView builds the adapter only if covers
 * are already set, and setCovers builds it only once the RecyclerView exists, so whichever comes
 * second triggers setup.
 */
package com.telroria.ttmy.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.CoverAdapter;
import com.telroria.ttmy.bean.Cover;

import java.util.List;

public class ProductSummaryFragment extends BaseFragment {
    private List<Cover> covers;
    private RecyclerView recyclerView;
    private CoverAdapter adapter;
    private CoverAdapter.CoverClickListener itemListener;

    @Override
    protected void initView() {
        View contentView = inflateContent(R.layout.fragment_product_summary);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_content);

        if (covers != null) {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        adapter = new CoverAdapter(getActivity(), covers);
        // Reapplies the listener stored by setItemListener, which may have been set before this
        // adapter existed.
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setItemListener(CoverAdapter.CoverClickListener itemListener) {
        this.itemListener = itemListener;
        if (adapter != null)
            adapter.setListener(itemListener);
    }

    public void setCovers(List<Cover> covers) {
        this.covers = covers;
        // Each call creates a fresh CoverAdapter and layout manager, which replace the previous
        // ones.
        if (recyclerView != null)
            setupRecyclerView();
    }
}
