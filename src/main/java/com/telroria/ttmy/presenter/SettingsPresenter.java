/*
 * Presenter for a product detail screen backed by a ProductDetailModel. load starts the fetch, and
 * the shared callback then shows page total, picture count, price and page images.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.model2.ProductDetailModel;
import com.telroria.ttmy.model2.ProductDetailSource;
import com.telroria.ttmy.callback.ListView2;
import com.telroria.ttmy.callback2.RefreshCallback;

public class SettingsPresenter {

    /**
     * Created before the constructor sets view and service, but it only reads them when the load
     * completes. The success flag is ignored.
     */
    private RefreshCallback callback = new RefreshCallback() {
        @Override
        public void onStatus(int progress, String message) {

        }

        @Override
        public void onRefreshed(boolean success) {
            view.showPageTotal(service.getPageTotal());
            view.showPictureCount(service.getPicNum());
            view.showPrice(service.getPrice());
            view.showItems(service.getPageImages());
        }
    };
    private final ProductDetailSource service;
    private final ListView2 view;

    public SettingsPresenter(ListView2 view){
        this.view = view;
        this.service = new ProductDetailModel();
    }

    /**
     * Saves only once a detail has loaded, then moves on to the product center.
     */
    public void saveIfLoaded() {
        if(service.hasDetail()){
            service.saveOrderInfo();
            view.openProductCenter(service.getPicNum());
        }
    }

    /**
     * Each call reuses the same callback, so results of every load go to the same view.
     */
    public void load(String productId) {
        service.loadDetail(productId, callback);
    }
}
