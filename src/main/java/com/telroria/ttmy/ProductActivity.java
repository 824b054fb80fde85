/*
 * Shows one product's details and lets the user go on to pick photos for it. onCreate reads the
 * product id and title from TelroriaConfig, builds the header views, then requests the detail JSON
 * through the shared Volley queue. The response fills the header, stores the raw JSON and picnum
 * in config, and collects each page's base_img into datas, which backs both the page list and the
 * start button's check. Tapping a page image opens GalleryActivity with a screenshot of this
 * screen and the page index.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.SelectPictureActivity;
import com.telroria.ttmy.adapter.ProductDetailAdapter;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.CommonUtils;
import com.telroria.ttmy.view.SSImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends TelroriaBaseActivity
{

    /**
     * Product id from the "goodsid" config value; it ends the detail URL and is appended to the
     * "productinfo_" cache key.
     */
    private String catid;
    private String cattitle;
    /**
     * Page image names in response order; stays empty until a response is parsed in full, and the
     * start button will not go on while it is empty.
     */
    private ArrayList<String> datas;
    private TelroriaConfig config;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ListView lv_product_detail;
    private TextView tv_startmake;
    private TextView tv_title;
    private TextView tv_pagetotal;
    private TextView tv_page_standard;
    private ImageView iv_cover;
    private ProductDetailAdapter productDetailAdapter;
    private View head;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_product);


        config = new TelroriaConfig(ProductActivity.this);
        catid = config.getConfig("goodsid");
        cattitle = config.getConfig("goods_title");

        datas = new ArrayList<String>();

        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.moren)
        .showImageForEmptyUri(R.drawable.moren)
        .showImageOnFail(R.drawable.moren)
        .cacheInMemory(true).cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

        // initView must run before the title is set and before initData, because the response
        // handler writes to header views that initView assigns.
        initView();

        tv_title.setText(cattitle);

        initData();
        initEvent();
    }

    @SuppressLint("ShowToast")
    private void initEvent()
    {
        tv_startmake.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // datas is empty both when the request failed, since the error listener does
                // nothing, and when parsing threw; in either case a toast reports that no work was
                // found.
                if (datas == null || datas.size() == 0)
                {
                    Toast.makeText(getApplicationContext(), "未找到作品", Toast.LENGTH_SHORT).show();
                } else
                {
                    Intent intent = new Intent(ProductActivity.this, SelectPictureActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void scanPhoto(View v, int position, boolean isLeft)
    {
        // The screenshot is sent as a byte array in the Intent, alongside the page names.
        Bitmap bitmap = CommonUtils.takeScreenShot(ProductActivity.this);
        byte[] b = CommonUtils.bitmap2Bytes(bitmap);
        Intent intent = new Intent(ProductActivity.this, GalleryActivity.class);
        intent.putExtra("datas", datas);//传递用来显示的图片的集合
        intent.putExtra("bitmap", b);
        // Each list row holds two pages, so row 3 maps to page 6 on the left and page 7 on the
        // right.
        intent.putExtra("page", isLeft ? position * 2 : position * 2 + 1);//传递放大哪两张图片的姿态
        startActivity(intent);
    }


    private void initData()
    {
        String url = "http://app.photobook.example/app/appapi/getproductdetail/productid/" + catid;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    // The raw response is cached under "productinfo_" plus the id before any field
                    // is read, so it is stored even when a later field is missing.
                    config.setConfig("productinfo_" + catid, response);

                    tv_page_standard.setText(jsonObject.getString("page_standard"));
                    tv_pagetotal.setText(jsonObject.getString("pagetotal"));

                    // picnum is the value PictureShareOrderActivity reads back from config.
                    config.setConfig("picnum", jsonObject.getString("picnum"));

                    String cover = jsonObject.getString("cover");
                    // Cover names are relative, so the CDN host and a fixed query suffix are added
                    // here.
                    loader.displayImage("http://cdn.photobook.example/" + cover + "?imageView2/2/w/700", iv_cover, options);

                    JSONArray jsonArray = jsonObject.getJSONArray("pages");
                    // A JSONException partway through discards the pages already added, and the
                    // adapter is then never set.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        String base_img = jsonArray.getJSONObject(i).getString("base_img");
                        datas.add(base_img);
                    }

                    // The adapter passes each page image tap, with its row and side, to scanPhoto.
                    productDetailAdapter = new ProductDetailAdapter(new ProductDetailAdapter.ImageOnClickListener()
                    {
                        @Override
                        public void onClick(View v, int position, boolean isLeft)
                        {
                            scanPhoto(v, position, isLeft);
                        }
                    }, datas, ProductActivity.this);

                    lv_product_detail.setAdapter(productDetailAdapter);

                } catch (JSONException e)
                {
                    // Clearing datas makes a partly read page list count as no result for the
                    // start button.
                    datas.clear();
                    Toast.makeText(getApplicationContext(), "未找到作品", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        // The tag lets onDestroy cancel this request, so its listeners are not called after the
        // screen is gone.
        stringRequest.setTag("getProductDetail");
        App.requestQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy()
    {
        App.requestQueue.cancelAll("getProductDetail");
        super.onDestroy();
    }

    private void initView()
    {

        // The header is inflated on its own and placed in the fl_head frame above the list, not
        // added as a ListView header.
        head = View.inflate(getApplicationContext(), R.layout.item_product_head, null);
        ImageView closeWindow = (ImageView) head.findViewById(R.id.closeWindow);
        ImageView gohome = (ImageView) head.findViewById(R.id.gohome);

        iv_cover = (SSImageView) head.findViewById(R.id.iv_cover);

        tv_title = (TextView) head.findViewById(R.id.tv_title);

        tv_pagetotal = (TextView) head.findViewById(R.id.tv_pagetotal);
        tv_page_standard = (TextView) head.findViewById(R.id.tv_page_standard);

        lv_product_detail = (ListView) findViewById(R.id.lv_product_detail);
        tv_startmake = (TextView) findViewById(R.id.tv_startmake);
        FrameLayout fl_heard = (FrameLayout) findViewById(R.id.fl_head);
        fl_heard.addView(head);

        closeWindow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ProductActivity.this.finish();
            }
        });

        gohome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ProductActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        // Each pause and resume of this screen is reported to StatService, paired across the two
        // callbacks.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        StatService.onResume(this);
        super.onResume();
    }

}
