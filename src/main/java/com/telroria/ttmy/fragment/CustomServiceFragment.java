/*
 * Customer-service chat screen built on the RongIM SDK. initView registers a user-info provider
 * backed by the local UserDao, checks the network, and connects with App.imToken. On success it
 * adds a ConversationFragment for a customer-service conversation. Connection errors retry every 2
 * seconds through retryHandler. A rejected token first fetches a new token from the server and
 * then retries. The connect callbacks check isViewDestroyed before doing anything.
 */
package com.telroria.ttmy.fragment;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.dao.UserDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.image.UserInfoUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class CustomServiceFragment extends BaseFragment {
    private Handler retryHandler;
    @Override
    protected void initView() {
        inflateContent(R.layout.fragment_custom_service);
        // The true flag asks RongIM to cache the info the provider returns for each user id.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                UserDao dao=new UserDao(getActivity(),s);
                User u=dao.getUser();
                dao.close();

                UserInfo user;

                // An id with no stored user falls back to the id as the name and no avatar.
                // Otherwise the mobile number becomes the name and a size-100 thumbnail of the
                // face image becomes the avatar.
                if(u==null){
                    user=new UserInfo(s,s,null);
                }else{
                    String name=u.getInfo().getMobile();
                    user=new UserInfo(s,name, Uri.parse(ImageUrls.thumbnailUrl(u.getInfo().getFace(),100)));
                }

                return user;
            }
        },true);
        // Created here on the main thread, so posted toasts and retries run on the UI thread.
        retryHandler=new Handler();

        checkNetworkAndConnect();
    }

    /**
     * 检查网络后连接客服
     */
    private void checkNetworkAndConnect(){
        if(PermissionUtils.isNetworkUnavailable(getContext())){
            showToast(R.string.no_internet);
        }else{
            // Once a conversation is open, loaded stops a second connection.
            if(!loaded){
                connectIM();
            }
        }
    }

    /**
     * 打开客服会话
     */
    private void openConversation(){
        Conversation.ConversationType chatType = Conversation.ConversationType.CUSTOMER_SERVICE;
        String targetId = "YOUR_CUSTOMER_SERVICE_ID";

        ConversationFragment chat_fragment = new ConversationFragment();

        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(chatType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        chat_fragment.setUri(uri);
        // The chat is added into R.id.rong_content through the activity's fragment manager.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, chat_fragment);
        transaction.commit();
    }

    /**
     * 连接融云IM
     */
    private void connectIM(){
        // With no session or IM token, or once the view is gone, it returns quietly and schedules
        // no retry.
        if(isViewDestroyed()||App.sessionToken == null || App.sessionToken.equals("")||App.imToken==null||"".equals(App.imToken))return;
        Logger.debug("RongIM","loginIM");
        RongIM.connect(App.imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                if(isViewDestroyed())return;
                loaded =true;
                openConversation();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //连接失败，重试
                if(isViewDestroyed())return;
                retryHandler.post(reconnectNotice);
                // The retry calls connectIM again, so it repeats every 2 seconds while errors
                // continue and the guards pass.
                retryHandler.postDelayed(reconnectRunnable,2000L);
            }

            @Override
            public void onTokenIncorrect() {
                //用户过期，重新获取token并登陆
                if(isViewDestroyed())return;
                retryHandler.post(reconnectNotice);

                // Recovery loads the stored user for the session, fetches a fresh IM token, saves
                // it through updateUserInfo, and then retries after 2 seconds.
                UserDao dao=new UserDao(getActivity(),App.sessionToken);
                final User user=dao.getUser();
                dao.close();
                final VolleyImageLoader imageLoader=new VolleyImageLoader(App.requestQueue);
                JsonCallback cb=new JsonCallback() {
                    //2. 保存新token并更新用户信息
                    @Override
                    public void getJson(String json, boolean ok) {
                        // A failed fetch ends the recovery and schedules no further retry.
                        if(isViewDestroyed() || !ok)return;
                        user.getInfo().setRy_token(json);
                        UserInfoUtil.updateUserInfo(imageLoader, user, new JsonCallback() {
                            //3.重试登陆
                            @Override
                            public void getJson(String json, boolean ok) {
                                retryHandler.postDelayed(reconnectRunnable,2000L);
                            }
                        });
                    }
                };
                //1.到服务器获取token
                UserInfoUtil.fetchImToken(imageLoader, user, cb);
            }
        });
    }

    Runnable reconnectNotice=new Runnable() {
        @Override
        public void run() {
            showToast("正在重新连接客服，请等待...");
        }
    };
    Runnable reconnectRunnable=new Runnable() {
        @Override
        public void run() {
            connectIM();
        }
    };
}
