/*
 * Presenter that loads the user's score data from a ScoreModel and shows totals and a list on a
 * MybView.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.model2.ScoreModel;
import com.telroria.ttmy.callback.MybView;
import com.telroria.ttmy.callback2.DataCallback;

import java.util.List;
import java.util.Map;

public class ScorePresenter {

    private final MybView view;
    private final ScoreModel scoreService;

    public ScorePresenter(MybView view){
        this.view = view;
        this.scoreService = new ScoreModel();
    }

    public void loadScore() {
        scoreService.loadScore(new DataCallback(){
            @Override
            public void onResult(List list, Map map, boolean success, String msg) {
                // Missing, empty or "null" values for total and score become "0". The used amount
                // is total minus score, so a total of "120" and a score of "45" shows 75.
                if(map != null) {
                    String total = (String) map.get("total");
                    if (total == null || "".equals(total) || "null".equals(total)) {
                        total = "0";
                    }
                    String score = (String) map.get("score");
                    if (score == null || "".equals(score) || "null".equals(score)) {
                        score = "0";
                    }
                    view.showObtainedMyb(total);
                    view.showMybCount(score);
                    int t = Integer.parseInt(total);
                    int s = Integer.parseInt(score);
                    int used = t - s;
                    view.showUsedMyb(used + "");
                }
                // The list is shown independently of the map, so either may appear without the
                // other.
                if (list != null){
                    view.showMybList(list);
                }
            }
        });
    }
}
