/*
 * Contract for a category's product list: two DataCallback loads and position lookups into the
 * loaded products.
 */
package com.telroria.ttmy.model2;

import com.telroria.ttmy.callback2.DataCallback;

public interface ProductListSource {
	
	public void loadSlides(DataCallback callback);

	public String getProductId(int position);

	public String getProductTitle(int position);

	public void loadProducts(DataCallback callback);

}
