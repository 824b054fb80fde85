/*
 * Shows a settings list whose rows open other activities or run an update check, plus a logout row
 * that is shown only while a session token is present. The update check fetches JSON through a
 * VolleyImageLoader. It parses the JSON into VersionBean and compares its version with
 * App.versionCode, and shows either a non-cancelable download dialog backed by ApkUpdater or a
 * toast. initView and notifyMainActivity share the loader field. The first of them to run only
 * creates the loader, and list setup and logout visibility happen only on a notifyMainActivity
 * call made when the loader already exists.
 */
package com.telroria.ttmy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.AboutActivity;
import com.telroria.ttmy.activity.FeedbackActivity;
import com.telroria.ttmy.activity.ModifyPasswordActivity;
import com.telroria.ttmy.activity.ProtocolActivity;
import com.telroria.ttmy.adapter.SettingListAdapter;
import com.telroria.ttmy.bean.VersionBean;
import com.telroria.ttmy.image.ApkUpdater;
import com.telroria.ttmy.image.UserInfoUtil;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.lv_setting)
    ListView lvSetting;
    @BindView(R.id.ll_setting_logout)
    LinearLayout llSettingLogout;
    private VolleyImageLoader loader;

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, so the
     * user must pick a button. The positive button passes url and the current activity to a new
     * ApkUpdater.
     */
    private void showUpdateDialog(String message, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_updata_title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton(R.string.app_updata_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkUpdater updater = new ApkUpdater();
                                updater.start(url, getActivity());
                            }
                        })
                .setNegativeButton(R.string.app_updata_cancal,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setupList() {
        lvSetting.setAdapter(new SettingListAdapter(getActivity()));
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag is unboxed as an Integer and matched against string resource ids. A
                // null tag throws NullPointerException, and a non-Integer tag throws
                // ClassCastException.
                int type = (Integer) view.getTag();
                Intent intent = new Intent();
                switch (type) {
                    case R.string.protocol:
                        intent.setClass(getActivity(), ProtocolActivity.class);
                        break;
                    case R.string.feedback:
                        intent.setClass(getActivity(), FeedbackActivity.class);
                        break;
                    case R.string.about_we:
                        intent.setClass(getActivity(), AboutActivity.class);
                        break;
                    case R.string.lock:
                        intent.setClass(getActivity(), ModifyPasswordActivity.class);
                        break;
                    // Update returns here so that no activity is started. A type that matches no
                    // case falls through to startActivity with an Intent that has no class set.
                    case R.string.update:
                        checkUpdate();
                        return;
                }
                startActivity(intent);
            }
        });
    }

    private void checkUpdate() {
        loader.fetchJson("http://www.app-vendor.example/app/appapi/checkupdate/type/android", new JsonCallback() {
            @Override
            public void getJson(String s, boolean b) {
                // When b is false the request failed, and a no-internet toast is shown.
                if (!b) {
                    showToast(getResources().getString(R.string.no_internet));
                } else {
                    // A null, empty or literal "null" body is ignored with no message to the user.
                    if (s != null && !s.equals("") && !s.equals("null")) {
                        VersionBean vb = new Gson().fromJson(s, VersionBean.class);
                        // The version string is parsed as an int. For example, a server version of
                        // 12 against versionCode 11 shows the update dialog, while 11 or lower
                        // shows the new-version toast. A non-numeric version throws
                        // NumberFormatException.
                        if (Integer.parseInt(vb.getVersion()) > App.versionCode) {
                            showUpdateDialog(getResources().getString(R.string.is_update), vb.getLoadpath());
                        } else {
                            showToast(getResources().getString(R.string.new_version));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void notifyMainActivity() {
        // On a first call this only creates the loader. The list and logout row are set up on a
        // later call, once the loader exists.
        if (loader == null) {
            loader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        } else {
            // The logout row is visible only for a non-null, non-empty App.sessionToken.
            if (App.sessionToken != null && !App.sessionToken.equals("")) {
                llSettingLogout.setVisibility(View.VISIBLE);
            } else {
                llSettingLogout.setVisibility(View.GONE);
            }
            setupList();
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, inflateContent(R.layout.fragment_setting));

        // Mirrors notifyMainActivity: it creates the loader the first time, otherwise it delegates
        // so the list and logout row get set up.
        if (loader == null) {
            loader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        } else {
            notifyMainActivity();
        }
    }

    @OnClick(R.id.ll_setting_logout)
    public void onClick() {
        // Clears the stored user state, then finishes the host activity.
        UserInfoUtil.logout();
        getActivity().finish();
    }
}
