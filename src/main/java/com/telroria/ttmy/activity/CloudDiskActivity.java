/*
 * Shows cloud disk usage and its folder list, and opens a folder's photos in CloudImageActivity.
 * Two sources feed the screen. The CloudDiskLoader built in onCreate is given the diskInfo bean,
 * and its path callback redraws from that bean. loadDiskInfo fetches a bean of the same type over
 * HTTP. Both paths end in showDiskInfo, which rebuilds the bar, the text and the list. Tapping a
 * folder asks the loader for that folder's photos, and its photo callback passes a path on to
 * openImageList.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.CloudDiskAdapter;
import com.telroria.ttmy.bean.CloudDiskBean;
import com.telroria.ttmy.dao.CloudDiskDao;
import com.telroria.ttmy.image.CloudDiskLoader;
import com.telroria.ttmy.image.PermissionUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class CloudDiskActivity extends BaseActivity {

    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.tv_volume)
    TextView tvVolume;
    @BindView(R.id.lv_path)
    ListView lvPath;
    private CloudDiskLoader diskLoader;
    private CloudDiskBean diskInfo;

    private void showDiskInfo(final CloudDiskBean bean) {

        String capacity = bean.getCapacity();
        //容量为空时，设置为0
        capacity = capacity == null || capacity.equals("") ? "0" : capacity;
        float fCapacity = Float.parseFloat(capacity); //容量
        DecimalFormat df = new DecimalFormat("0.00");
        // Example: capacity "2560" becomes 2.5, which shows as "2.50" and sets the progress to 2
        // because the int cast drops the fraction. A non-numeric string makes parseFloat throw
        // NumberFormatException.
        fCapacity = fCapacity / 1024;
        String strCapacity = df.format(fCapacity);

        // The bar's maximum is getAll unchanged, while the progress uses the divided capacity.
        int total = bean.getAll();
        progressBar.setMax(total); //设置总空间
        progressBar.setProgress((int) fCapacity); //设置已使用空间

        //设置文本：已使用容量和总空间
        tvVolume.setText(getString(R.string.cloud_progress, strCapacity, total));

        // Each call builds a new adapter and listener over getXc, so a later bean fully replaces
        // the list.
        CloudDiskAdapter adapter = new CloudDiskAdapter(this, bean.getXc());
        lvPath.setAdapter(adapter);
        lvPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The folder id at the tapped position goes to the loader; the photo callback set
                // in onCreate then opens the image list.
                diskLoader.loadFromJson(bean.getXc().get(position).getId());
            }
        });
    }

    private void openImageList(String path){
        // "images" and "title" are the extra keys CloudImageActivity reads.
        ArrayList<String> imageList = diskLoader.getPhotoPaths(path);
        String title = diskLoader.getDirName(path);
        Intent intent = new Intent(this, CloudImageActivity.class);
        intent.putStringArrayListExtra("images", imageList);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Only responses that PermissionUtils.isValidText accepts are parsed and shown; any other
     * response is dropped without notice.
     */
    private void loadDiskInfo(){
        VolleyImageLoader volleyImageLoader = new VolleyImageLoader(App.requestQueue);
        Map<String, String> params = new HashMap<>();
        // The session token is sent as the uid parameter.
        params.put("uid", App.sessionToken);
        volleyImageLoader.fetchJsonWithHeaders("https://www.printshop.example/app/user/clound_dir/", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                // The callback's success flag is not read; only this text check decides whether
                // the bean is parsed.
                if (PermissionUtils.isValidText(json)){
                    CloudDiskBean diskBean = new Gson().fromJson(json, CloudDiskBean.class);
                    showDiskInfo(diskBean);
                }
            }
        }, params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk);
        ButterKnife.bind(this);
        topMenu.setCenterIcon("星光云盘");
        topMenu.setRightIconVisibility(View.INVISIBLE);
        // This same instance goes to the builder and is the one the path callback redraws, so
        // replacing the field would break that link.
        diskInfo = new CloudDiskBean();
        diskLoader = new CloudDiskLoader.Builder(new CloudDiskDao(getApplicationContext(), App.sessionToken))
                .setPreferences(getSharedPreferences("first_pref", MODE_PRIVATE))
                .setConfig(Config.getInstance())
                .setImageLoader(new VolleyImageLoader(App.requestQueue))
                .setCloudDiskBean(diskInfo)
                .setUid(App.sessionToken)
                .setCacheTtl(1000)
                .setPathCallback(new JsonCallback() {
                    @Override
                    public void getJson(String s, boolean success) {
                        // The callback's string is ignored; the screen is drawn from diskInfo.
                        showDiskInfo(diskInfo);
                    }
                }).setPhotoCallback(new JsonCallback() {
                    @Override
                    public void getJson(String json, boolean success) {
                        // The string handed back here is treated as a folder path.
                        openImageList(json);
                    }
                }).build();
        // Both the loader and the HTTP fetch run, and each result that arrives redraws the screen,
        // so the last one wins.
        diskLoader.load();
        loadDiskInfo();
    }
}
