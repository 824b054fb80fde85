/*
 * Pages through a fixed list of fragments by adding each one to the FragmentManager without a
 * container and then placing its view into the pager directly. Every transaction is committed with
 * state loss allowed and run at once with executePendingTransactions, so getView() is ready right
 * after the add. Paging away hides and removes the fragment, so coming back adds it afresh.
 */
package com.telroria.ttmy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telroria.ttmy.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Only this constructor fills fragments; the other constructor leaves the list null.
     */
    public FragmentListPagerAdapter(FragmentManager fragmentManager, Fragment... fragments) {
        this(fragmentManager);
        this.fragments = new ArrayList<>();
        for (Fragment fragment : fragments) {
            this.fragments.add(fragment);
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Hiding and removing means the next instantiateItem finds the fragment not added and adds
        // it again.
        trans.hide(this.fragments.get(position));
        trans.remove(this.fragments.get(position));
        trans.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every fragment must be a BaseFragment because of the cast in the check below.
        Fragment fragment = fragments.get(position);
        // 如果化身的view已经被销毁但fragment依然保持数据
        if (((BaseFragment) fragment).isViewDestroyed() && fragment.isAdded()) {
            FragmentTransaction tran1 = fragmentManager.beginTransaction();
            tran1.remove(fragment);
            tran1.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        // 之前添加过就不添加了
        if (!fragment.isAdded()) {
            FragmentTransaction tran1 = fragmentManager.beginTransaction();
            // Added under its class name as tag and with no container id, so the manager does not
            // attach its view; the lines below do that.
            tran1.add(fragment, fragment.getClass().getName());
            tran1.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // The view is added only when it has no parent, which avoids adding the same view twice.
        if (fragment.getView() != null && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }

        return fragment.getView();

    }

}
