/*
 * Presenter that asks a ProductCategoryModel for the mould categories of one goods id and hands
 * them to a MouldView.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.model2.ProductCategoryModel;
import com.telroria.ttmy.callback.MouldView;
import com.telroria.ttmy.callback2.RefreshCallback;

public class ListPresenter {

    private final ProductCategoryModel service;
    private final MouldView view;

    public ListPresenter(MouldView view) {
        this.view = view;
        this.service = new ProductCategoryModel();
    }

    public void loadMouldGroups(String goodId) {
        // The categories are shown whatever the success flag is; status updates are ignored.
        service.loadProducts(goodId, new RefreshCallback() {

            @Override
            public void onRefreshed(boolean success) {
                view.showMouldGroups(service.getCategories());
            }

            @Override
            public void onStatus(int progress, String message) {

            }

        });
    }
}
