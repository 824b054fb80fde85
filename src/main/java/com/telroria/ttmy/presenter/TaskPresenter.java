/*
 * Presenter for the home screen, loading contents and banners from a HomeModel into a HomeView.
 * The two loads run independently; only the contents load reports back to the caller's callback.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.model2.HomeDataSource;
import com.telroria.ttmy.model2.HomeModel;
import com.telroria.ttmy.callback.HomeView;
import com.telroria.ttmy.callback2.RefreshCallback;

public class TaskPresenter {

    /**
     * Package-private so the inner callbacks can reach them.
     */
    final HomeDataSource service;
    final HomeView view;

    public TaskPresenter(HomeView view){
        this.view = view;
        this.service = new HomeModel();
    }

    /**
     * Base class for callbacks that only react to a refresh. Status updates are ignored.
     */
    abstract class SilentCallback implements RefreshCallback {
        @Override
        public void onStatus(int progress, String message) {

        }
    }

    /**
     * The model's article id for the position is passed to the view's showMessage.
     */
    public void openArticle(int position){
        String url = service.getArticleId(position);
        view.showMessage(url);
    }

    /**
     * Contents and message count are shown only on success, but refresh, when not null, is told
     * the result either way. Banners are shown whatever the banner load reports.
     */
    public void start(final RefreshCallback refresh) {
        service.loadContents(new SilentCallback(){
            @Override
            public void onRefreshed(boolean success) {
                if(success){
                    view.showContents(service.getContents());
                    view.showMessageCount(service.getMessageCount());
                }
                if(refresh != null){
                    refresh.onRefreshed(success);
                }

            }
        });

        service.loadBanners(new SilentCallback(){
            @Override
            public void onRefreshed(boolean success) {
                view.showBanners(service.getBannerIcons());
            }
        });

    }

}
