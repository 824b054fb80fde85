/*
 * Inflates R.layout.fragment_test as its content and does nothing else.
 */
package com.telroria.ttmy.fragment;

import com.telroria.ttmy.R;

public class TestFragment extends BaseFragment {
    @Override
    protected void initView() {
        inflateContent(R.layout.fragment_test);
    }
}
