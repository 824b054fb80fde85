/*
 * Presenter for a product list screen that loads banner slides and products for one list id from a
 * ProductListModel. Taps are turned into a product id and title read from the model by position.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.model2.ProductListModel;
import com.telroria.ttmy.model2.ProductListSource;
import com.telroria.ttmy.callback.ProductView;
import com.telroria.ttmy.callback2.DataCallback;

import java.util.List;
import java.util.Map;

public class ProductListPresenter {

    private final ProductListSource service;
    private final ProductView view;

    public ProductListPresenter(ProductView view, String listId){
        this.view = view;
        this.service = new ProductListModel(listId);
    }

    public void bindData() {

        // The two loads are independent and their callbacks may arrive in either order; both pass
        // the list to the view without checking success.
        service.loadSlides(new DataCallback() {
            @Override
            public void onResult(List list, Map map, boolean success, String msg) {
                view.showBanners(list);
            }
        });
        service.loadProducts(new DataCallback() {
            @Override
            public void onResult(List list, Map map, boolean success, String msg) {
                view.showProducts(list);
            }
        });
    }

    /**
     * position indexes the product list held by the model, so it should come from the list shown
     * by bindData.
     */
    public void showItem(int position) {
        String productId = service.getProductId(position);
        String title = service.getProductTitle(position);
        view.showProductInfo(productId, title);
    }

    /**
     * Passes null as the message to the view.
     */
    public void openProductDetail() {
        view.showMessage(null);
    }
}
