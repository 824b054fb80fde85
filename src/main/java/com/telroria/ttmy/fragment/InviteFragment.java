/*
 * Invite screen that shows how many people the user invited and their summed reward value, and
 * shares an invite link through ShareHelper's two share targets. notifyMainActivity fetches the
 * invite list lazily, using an HTTP client created either by an earlier call or by initView. The
 * JSON array is parsed with Gson into InviteMember objects and then totalled. loaded stops further
 * fetches once a valid array has been shown.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.InviteMember;
import com.telroria.ttmy.image.ShareHelper;

import java.util.ArrayList;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

/**
 * 邀请好友
 */
public class InviteFragment extends BaseFragment {

    @BindView(R.id.tv_meiyinbi_count)
    TextView tvMeiyinbiCount;
    @BindView(R.id.tv_invite_count)
    TextView tvInviteCount;

    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareUrl;

    private VolleyImageLoader httpClient;
    private Gson gson;

    private void initShareData(){
        shareTitle = getString(R.string.share_title);
        shareContent = getString(R.string.share_content);
        shareImageUrl = "http://www.photoprint.example/Public/Home/images/ic_launcher_logo_logo.png";
        // The invite link ends with the current session token, read once when the view is built.
        shareUrl = "http://www.photoprint.example/home/appinvite/index/u/" + App.sessionToken;
    }

    @Override
    public void notifyMainActivity() {
        if(!loaded && App.sessionToken!=null && !"".equals(App.sessionToken)) {
            // The first call only creates the client. Fetching happens from the second call on, or
            // from initView when the view is rebuilt.
            if(httpClient==null) {
                httpClient = new VolleyImageLoader(App.requestQueue);
            }else {//第一次创建的时候httpClient为空
                httpClient.fetchJson("http://www.photoprint.example/app/user/invitelist/uid/" + App.sessionToken, new JsonCallback() {
                    @Override
                    public void getJson(String json, boolean ok) {
                        // Empty text, the literal null, or a root that is not an array is ignored
                        // and leaves loaded false, so the next call fetches again.
                        if(json!=null && !json.equals("")&& !json.equals("null")) {
                            JsonElement root = new JsonParser().parse(json);
                            if(!root.isJsonArray()) return;
                            JsonArray array = root.getAsJsonArray();
                            ArrayList<InviteMember> members=new ArrayList<>();
                            for (JsonElement el:array){
                                members.add(gson.fromJson(el,InviteMember.class));
                            }
                            // Each value must be integer text; empty or missing values are
                            // skipped. For example, 10, empty and 5 give a total of 15 from three
                            // members.
                            int count=0;
                            for(InviteMember m:members){
                                if(m.getValue()!=null && !m.getValue().equals("")){
                                    count+=Integer.parseInt(m.getValue());
                                }
                            }
                            tvMeiyinbiCount.setText(getString(R.string.invite_mei,count));
                            tvInviteCount.setText(getString(R.string.invite_number,members.size()));
                            loaded = true;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this,inflateContent(R.layout.fragment_invite));
        initShareData();
        // gson is created before any fetch can run, because the response callback uses it.
        gson=new Gson();
        if (httpClient == null){
            httpClient = new VolleyImageLoader(App.requestQueue);
        }else {
            notifyMainActivity();
        }
    }
    @OnClick
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.ll_weixin_friend:
                // Each share builds a new ShareHelper from the same four fields set in
                // initShareData.
                new ShareHelper(getActivity(), shareTitle, shareContent, shareImageUrl, shareUrl).shareToWeixin();
                break;
            case R.id.ll_friend_circle:
                new ShareHelper(getActivity(), shareTitle, shareContent, shareImageUrl, shareUrl).shareToWeixinCircle();
                break;
        }
    }

}
