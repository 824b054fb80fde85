/*
 * Shows template items in a two-column grid. The list can arrive through setMouldItems before or
 * after initView, and whichever happens second builds the adapter. Tapping an item saves its title
 * under "mould_name" in the Config instance and opens ProductItemActivity with the title and goods
 * id.
 */
package com.telroria.ttmy.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.ProductItemActivity;
import com.telroria.ttmy.adapter.MouldListAdapter;
import com.telroria.ttmy.bean.MouldItem;

import java.util.List;

/**
 * 模板页面
 */
public class MouldListFragment extends BaseFragment {

    /**
     * Null until initView finds it, which is how setMouldItems knows the view exists.
     */
    private RecyclerView recyclerView;
    private List<MouldItem> mouldItems;

    private void setupList() {
        MouldListAdapter mAdapter = new MouldListAdapter(getActivity(), mouldItems);
        com.a.a.a.c.a mHeaderAndFooterWrapper = new com.a.a.a.c.a<>(mAdapter);
        //增加header
        View mHeader = new View(getContext());
        // -1 is MATCH_PARENT, so the spacer spans the full width at dp_20 tall.
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) getResources().getDimension(R.dimen.dp_20)));
        mHeaderAndFooterWrapper.a(mHeader);

        // Two spans, orientation 1 (vertical), not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, 1, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mHeaderAndFooterWrapper);
        mAdapter.setItemClickListener(new MouldListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String goodsId, String title) {
                king.dominic.jlibrary.config.Config.getInstance().putValue("mould_name", title);
                Intent mIntent = new Intent(getActivity(), ProductItemActivity.class);
                mIntent.putExtra("activity_title", title);
                mIntent.putExtra("superGoodsId", goodsId);
                startActivity(mIntent);
            }
        });
    }

    public void setMouldItems(List<MouldItem> mouldItems) {
        // Calling again once the view exists builds a fresh adapter and wrapper around the new
        // list.
        this.mouldItems = mouldItems;
        if (recyclerView != null) {
            setupList();
        }
    }

    @Override
    protected void initView() {
        View view = inflateContent(R.layout.fragment_product_summary);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        if (mouldItems != null) {
            setupList();
        }
    }
}
