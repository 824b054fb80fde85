/*
 * Runs the app's startup sequence. It starts three services. Once storage permission is granted,
 * it copies bundled font assets to local storage on a worker thread. Then, if a network is
 * present, it chains HTTP requests that cache shading materials, backgrounds, text colours and
 * text fonts, tries an automatic login and checks for a newer version. Each request's callback
 * calls the next step whatever the response, ending in checkFirstRun, which shows a paged guide on
 * the first launch of a version code and otherwise opens MainActivity with the version data found.
 * handler5 carries control from the font thread back to the main thread before the network chain
 * starts.
 */
package com.telroria.ttmy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.TextFont;
import com.telroria.ttmy.bean.VersionBean;
import com.telroria.ttmy.model2.AccountManager;
import com.telroria.ttmy.callback2.MessageCallback;
import com.telroria.ttmy.dao.TextFontDao;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.image.UserInfoUtil;
import com.telroria.ttmy.service.TelroriaService;
import com.telroria.ttmy.service.UpdateUserInfoService;
import com.telroria.ttmy.service.UploadPictureService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.View.ImagePagerAdapter;
import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class SplashActivity extends BaseActivity {

    private VolleyImageLoader httpClient;
    private Gson gson;
    /**
     * Stays 0 unless the update check returns a non-empty version; the value is passed to
     * MainActivity as "newVersion".
     */
    private int newVersion;
    private String newVersionUrl;
    private boolean initialized = true;

    /**
     * Created on the main thread during construction, so handleMessage runs there even when the
     * message comes from the font thread. Without a network the whole material, login and update
     * chain is skipped and newVersion stays 0.
     */
    private Handler handler5 = new Handler() {
        public void handleMessage(Message msg) {
            if (checkNetwork()) {
                loadShadingMaterial();
            } else {
                checkFirstRun();
            }
        }
    };

    private TextView experienceButton;
    /**
     * Attached to the guide's button only while the last guide page is selected.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToMain();
        }
    };

    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };

    /**
     * Runs on a worker thread started from initApp or onRequestPermissionsResult.
     */
    private Runnable fontLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                List<String> notFoundFonts = filterMissingFonts(getAssets().list(
                        "font"));
                copyFonts(notFoundFonts);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Sent after the try block, so an error while listing or copying assets still lets
            // startup continue on the main thread.
            handler5.sendEmptyMessage(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        topMenu.setVisibility(View.GONE);

        // On this channel initApp runs only inside the SDK callback, after a second SDK call;
        // other builds initialise at once.
        if (App.isBaiduChannel()) {
            com.baidu.soleagencysdk.b.b.a(this, new com.baidu.soleagencysdk.b.a() {

                @Override
                public void a() {
                    com.baidu.autoupdatesdk.b.a(SplashActivity.this);
                    initApp();
                }
            });
        } else {
            initApp();
        }
    }

    /**
     * 加载本地没有的字体
     */
    private void copyFonts(List<String> notFoundFonts) {
        // Copies each listed asset from "font/" into App.fontDir, creating the directory if
        // needed. An empty list does nothing, not even create the directory.
        FileOutputStream fos = null;
        if (notFoundFonts.size() != 0) {
            // 判断App.fontDir是否存在,若不存在则创建
            File fontDir = new File(App.fontDir);
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }
            // 判断获取的字体目录中,是否存在该字体
            for (String fontFilePath : notFoundFonts) {
                File fontFile = new File(fontDir, fontFilePath);
                // Checked again so an existing file is never overwritten.
                if (!fontFile.exists()) {
                    // 将所有字体copy到本地应用下
                    // 定义输入输出流
                    InputStream is = null;
                    try {
                        is = getAssets().open("font" + File.separator + fontFilePath);
                        fos = new FileOutputStream(fontFile);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        // Reads up to 1 MiB per pass until read returns -1.
                        byte[] buffer = new byte[1024 * 1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            bos.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so a truncated font is not left in the
                        // font directory.
                        fontFile.delete();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 筛选出本地没有的字体
     */
    private List<String> filterMissingFonts(String[] fontFiles) {
        // Returns, in asset order, the names with no matching file; an empty array gives an empty
        // list.
        List<String> notFoundFonts = new ArrayList<String>();
        for (String fontFile : fontFiles) {
            File fontDir = new File(App.fontDir + fontFile);
            if (!fontDir.exists()) {
                notFoundFonts.add(fontFile);
            }
        }
        return notFoundFonts;
    }

    private void initApp() {
        // httpClient and gson must be set here before any load step, since every later callback
        // uses them.
        startServices();
        httpClient = new VolleyImageLoader(App.requestQueue);
        gson = new Gson();
        App.versionCode = PermissionUtils.getVersionCode(this
                .getApplication());

        // When this returns false, startup resumes in onRequestPermissionsResult, which checks the
        // same request code 12.
        if (PermissionUtils.checkPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                12,
                "您没有开启手机存储权限")) {
            new Thread(fontLoadRunnable).start();
        }
    }

    private void startServices() {
        startService(new Intent(this, TelroriaService.class));
        startService(new Intent(this, UploadPictureService.class));
        startService(new Intent(this, UpdateUserInfoService.class));
    }

    /**
     * 加载阴影特效素材
     */
    private void loadShadingMaterial() {
        // The response is cached under "SHADING" only when it is non-empty and not the text
        // "null", so a failed request keeps the previously cached value.
        httpClient.fetchJson("http://www.photoprint.example/app/appapi/getmaterial/type/1", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                if (json != null && !json.equals("") && !json.equals("null")) {
                    Config.getInstance().putValue("SHADING", json);
                }
                loadBackgroundMaterial();
            }
        });
    }

    /**
     * 加载背景素材
     */
    private void loadBackgroundMaterial() {
        // Same caching rule as the shading step, under "BACKGROUND_COLOR".
        httpClient.fetchJson("http://www.photoprint.example/app/appapi/getmaterial/type/2", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                if (json != null && !json.equals("") && !json.equals("null")) {
                    Config.getInstance().putValue("BACKGROUND_COLOR", json);
                }
                autoLogin();
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Login is attempted only when a phone number is stored. Both callbacks continue with
        // loadTextColors, so a failed login never stops startup, and a successful login shows no
        // toast.
        String username = UserInfoUtil.getUserPhone();
        String password;
        if (username != null && !username.equals("")) {
            password = UserInfoUtil.getUserPassword();

            new AccountManager(SplashActivity.this, new MessageCallback() {
                @Override
                public void showMessage(String message) {
                    loadTextColors();
                }

                @Override
                public void onResult(int messageId) {
                    if (messageId != R.string.login_success) {
                        showToast(getString(messageId));
                    }

                    loadTextColors();
                }
            }).login(username, password);
        } else {
            // 加载字体颜色.
            loadTextColors();
        }
    }

    /**
     * 检查网络状态
     */
    private boolean checkNetwork() {
        // Returns false with a toast when there is no active network. A non-Wi-Fi connection only
        // shows a warning toast and still returns true, so the chain also runs over mobile data.
        ConnectivityManager cm = (ConnectivityManager) SplashActivity.this
                .getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.no_internet),
                    Toast.LENGTH_LONG).show();
            return false;
        } else if (ConnectivityManager.TYPE_WIFI != cm.getActiveNetworkInfo()
                .getType()) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.no_wifi),
                    Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * 加载字体颜色信息
     */
    private void loadTextColors() {
        httpClient.fetchJson("http://www.photoprint.example/app/appapi/gettextcolor", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                // Cached under "TEXT_COLOR_LIST" using the same empty and "null" checks as the
                // material steps.
                if (json != null && !json.equals("") && !json.equals("null")) {
                    // 缓存在本地
                    Config.getInstance().putValue("TEXT_COLOR_LIST", json);
                }
                loadTextFonts();
            }
        });
    }

    /**
     * 加载用于添加照片文字的字体
     */
    private void loadTextFonts() {
        httpClient.fetchJson("http://www.photoprint.example/app/appapi/getmaterial/type/3", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                // Replaces the whole font table: deleteAll then saveFonts. For example, a
                // three-element array leaves exactly three TextFont rows. An empty response keeps
                // the old rows.
                if (json != null && !json.equals("") && !json.equals("null")) {
                    List<TextFont> fonts = new ArrayList<>();
                    JsonArray jsonArray = new JsonParser().parse(json)
                            .getAsJsonArray();
                    for (JsonElement element : jsonArray) {
                        TextFont font = gson.fromJson(element, TextFont.class);
                        fonts.add(font);
                    }

                    TextFontDao dao = new TextFontDao(SplashActivity.this);
                    dao.deleteAll();
                    dao.saveFonts(fonts);
                    dao.close();
                }

                checkUpdate();
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        httpClient.fetchJson("https://www.photoprint.example/app/appapi/checkupdate/type/android",
                new JsonCallback() {
                    @Override
                    public void getJson(String json, boolean success) {
                        // Unlike the other steps, this also requires the success flag.
                        if (success && json != null && !json.equals("")
                                && !json.equals("null")) {
                            VersionBean bean = gson.fromJson(json,
                                    VersionBean.class);
                            // For example, version "25" gives newVersion 25. An empty or null
                            // version leaves it at 0, while newVersionUrl is still taken from the
                            // bean.
                            if (bean.getVersion() != null
                                    && !"".equals(bean.getVersion())) {
                                newVersion = Integer.parseInt(bean
                                        .getVersion());
                            }
                            newVersionUrl = bean.getLoadpath();
                        }

                        checkFirstRun();
                    }
                });
    }

    /**
     * 首次运行时展示引导页,否则转到主页
     */
    private void checkFirstRun() {
        // 读取偏好设置中是否登陆过运行过
        SharedPreferences pref = getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        // The key is App.versionName and the value is the last version code seen; 0 is returned
        // when nothing is stored. For example, stored 24 with current 25 writes 25, sets both
        // flags and shows the guide; the next launch finds 25 and goes to the main screen.
        int lastVisitVersionCode = pref.getInt(App.versionName, 0);
        if (lastVisitVersionCode != App.versionCode) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isShowHelp", true);
            editor.putInt(App.versionName, App.versionCode);
            editor.putBoolean("IS_AUTO_UPDATE", true);
            // apply writes in the background, so the guide is shown without waiting for the write.
            editor.apply();
            showGuide();
        } else {
            goToMain();
        }
    }

    /**
     * 转到主页
     */
    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("newVersion", newVersion);
        intent.putExtra("newVersionURL", newVersionUrl);
        startActivity(intent);
        // Finishing keeps the back key from returning to the splash screen.
        finish();
    }

    /**
     * 展示引导页
     */
    private void showGuide() {
        // Builds the guide at run time inside splash_content: a pager over five images, a hidden
        // button, and a page label.
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.splash_content);

        ViewPager viewPager = new ViewPager(this);

        experienceButton = new TextView(this);
        //创建体验按钮
        experienceButton.setBackgroundResource(R.drawable.shape_white_full_button);
        experienceButton.setText("立即体验");
        experienceButton.setTextSize(17);
        experienceButton.setTextColor(ContextCompat.getColor(this, R.color.red));
        experienceButton.setGravity(Gravity.CENTER);

        int buttonHeight = (int) getResources().getDimension(R.dimen.dp_46);
        int buttonWidth = (int) getResources().getDimension(R.dimen.dp_148);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(buttonWidth, buttonHeight);
        experienceButton.setLayoutParams(lp);
        // The button is centred horizontally. Its bottom sits one ninth of the screen height above
        // the screen bottom. For example, height 1920 and button 138 give y = 1920 - 138 - 213 =
        // 1569.
        experienceButton.setX((App.screenSize.x - buttonWidth) / 2);
        experienceButton.setY(App.screenSize.y - buttonHeight - App.screenSize.y / 9);

        experienceButton.setVisibility(View.GONE);

        rootLayout.addView(viewPager);
        rootLayout.addView(experienceButton);

        List<Integer> resourceMappingList = new ArrayList<>();
        resourceMappingList.add(R.mipmap.launch1);
        resourceMappingList.add(R.mipmap.launch2);
        resourceMappingList.add(R.mipmap.launch3);
        resourceMappingList.add(R.mipmap.launch4);
        resourceMappingList.add(R.mipmap.launch5);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, resourceMappingList);
        viewPager.setAdapter(adapter);

        final TextView pageIndex = new TextView(this);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) layoutParams).gravity = 8388693;
        ((FrameLayout.LayoutParams) layoutParams).bottomMargin = (int) getResources().getDimension(R.dimen.dp_20);
        ((FrameLayout.LayoutParams) layoutParams).rightMargin = (int) getResources().getDimension(R.dimen.dp_20);
        pageIndex.setLayoutParams(layoutParams);

        rootLayout.addView(pageIndex);

        pageIndex.setTextSize(12);
        // Starts at "1 of 5" because the pager opens on its first page.
        pageIndex.setText(getString(R.string.page_index, 1, resourceMappingList.size()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Tracks whether the last page was shown, so leaving it reverses the animations only
            // once and not on every page change.
            boolean wasLastPage = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex.setText(getString(R.string.page_index, position + 1, resourceMappingList.size()));

                // With five images the last index is 4.
                if (position == resourceMappingList.size() - 1) {
                    wasLastPage = true;
                    Animation buttonAnimIn = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_button_in);
                    // Fill-after keeps the button in the animation's end state.
                    buttonAnimIn.setFillAfter(true);
                    experienceButton.startAnimation(buttonAnimIn);
                    experienceButton.setVisibility(View.VISIBLE);
                    experienceButton.setOnClickListener(skipClickListener);

                    Animation indexAnimOut = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_button_out);

                    pageIndex.startAnimation(indexAnimOut);
                    pageIndex.setVisibility(View.INVISIBLE);
                } else {
                    if (wasLastPage) {
                        wasLastPage = false;

                        Animation buttonAnimOut = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_button_out);
                        buttonAnimOut.setFillAfter(true);
                        // Clearing the listener stops the button, which stays VISIBLE in its
                        // out-animation end state, from opening the main screen.
                        experienceButton.setOnClickListener(null);
                        experienceButton.startAnimation(buttonAnimOut);

                        Animation indexAnimIn = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_button_in);
                        pageIndex.startAnimation(indexAnimIn);
                        pageIndex.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the permission is denied, font copying is skipped but the startup chain still
        // continues through handler5.
        if (PermissionUtils.isPermissionGranted(12, requestCode, permissions, grantResults)) {
            new Thread(fontLoadRunnable).start();
        } else {
            showToast("您没有开启手机存储权限");
            handler5.sendEmptyMessage(0);
        }
    }
}
