/*
 * Adds a product's id and title and a product list to every HomeView callback an implementor must
 * handle.
 */
package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.ProductListContentBean;

import java.util.List;

public interface ProductView extends HomeView {
    public void showProductInfo(String productId, String title);

    public void showProducts(List<ProductListContentBean> list);
}
