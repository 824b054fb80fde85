/*
 * Uploads one saved work at a time. prepareWork pulls the next JWork from OverWorkDao. uploadWork
 * finds the first mould not of type 1 whose image file exists and starts a chain of image uploads;
 * after the last image, the page data is posted to the server. MyCompleteListener drives the
 * chain: it walks page and mould indexes forward, swaps each mould's local path for the remote
 * name, and sends the next file or, past the last page, calls uploadWorkInfo. Uploaded files are
 * cached in the dao under their path plus EXIF date-time, so a repeat skips the network, and
 * prepareWork must succeed before uploadWork runs.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telroria.http.HttpUtil;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.database.OverWorkDao;
import com.telroria.ttmy.image.WorkUpload;
import com.telroria.ttmy.util.CreateImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpLoadWorkModel
{
    private OverWorkDao      dao;
    private Gson             gson;
    private JWork            work;
    /**
     * Told the outcome of a run: true after the page post succeeds, false when an image upload or
     * the page post fails.
     */
    private HttpUtil.CompleteListener completeListener;
    private List<String>     images;
    private List<String>     overImages;
    /**
     * Set from images only when uploadWork finds nothing to upload; remove compares it with
     * overImages to decide whether the work leaves the dao.
     */
    private int              size;

    public UpLoadWorkModel(Context context, HttpUtil.CompleteListener l)
    {
        dao = OverWorkDao.getInstance(context);
        gson = new Gson();
        images = new ArrayList<>();
        overImages = new ArrayList<>();
        completeListener = l;
    }

    /**
     * Loads the next queued work and resets the per-work lists; false means the dao has none, and
     * uploadWork must not be called then, since it reads work's pages.
     */
    public boolean prepareWork()
    {
        images.clear();
        overImages.clear();
        work = dao.nextJWork();
        return (work != null);
    }

    /**
     * Replaces the dao with the one restart returns, then loads a work from it.
     */
    public boolean rePrepare(Context context)
    {
        dao = dao.restart(context);
        return prepareWork();
    }

    /**
     * Scans pages and moulds in order; i and j count from 1 as they pass, so i - 1 and j - 1 are
     * the zero-based indexes handed to the listener, e.g. the second mould on the first page gives
     * (1, 0).
     */
    public void uploadWork()
    {
        Log.d("jgm", "UploadWorkModel:检测需上传图片");
        List<JPage> pages = work.getPages();
        int j = 0;
        for (JPage p : pages)
        {
            j++;
            List<JMould> ms = p.getMoulds();
            int i = 0;
            for (JMould m : ms)
            {
                i++;
                if (m != null && m.getType() != null && !m.getType().equals("1"))
                {
                    String image = m.getImage();
                    if (image != null && !image.equals(""))
                    {
                        File f = new File(image);
                        if (f.exists())
                        {
                            MyCompleteListener listener = new MyCompleteListener(i - 1, j - 1);
                            listener.setFirstFile(image);
                            uploadPhoto(image, listener);
                            // Only the first upload starts here; the listener carries on the
                            // chain, so this return skips the direct call to uploadWorkInfo.
                            return;
                        }
                        Log.e("jgm", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX你把图片删了？");
                    }
                }
            }
        }
        // Reached when no mould has an existing file, so the pages are posted straight away.
        size = images.size();
        uploadWorkInfo();
    }

    /*
     * 检测图片是否已经上传
     */
    private String checkPath(String path)
    {
        // The key joins the path and the EXIF date-time text, so an image rewritten at the same
        // path with a new date-time gets a fresh key; a read error gives null, which means the
        // file is uploaded.
        String s = null;
        try
        {
            ExifInterface ef = new ExifInterface(path);
            String datetime = ef.getAttribute(ExifInterface.TAG_DATETIME);
            s = dao.getFileName(path + datetime);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * Stores the remote name under the same path-plus-date-time key that checkPath reads, so both
     * must build the key identically.
     */
    private void savePath(String path, String fileName)
    {
        try
        {
            ExifInterface ef = new ExifInterface(path);
            String datetime = ef.getAttribute(ExifInterface.TAG_DATETIME);
            dao.savePath(path + datetime, fileName);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }

    /*
     * 上传图片
     */
    private void uploadPhoto(String image, MyCompleteListener listener)
    {
        // A cached name completes the listener at once, on this thread, with no network call.
        String fileName = checkPath(image);
        if (fileName == null)
        {
            HttpUtil.qiniuUploadPhoto(image, listener);
        } else
        {
            listener.complete(fileName, true);
        }
    }

    /*
     * 上传完成，从数据库移除作品并通知监听器
     */
    private void remove()
    {
        // Runs on success of the page post; the work is dropped from the dao only when overImages
        // has reached size, but the listener is told of success either way.
        synchronized (UpLoadWorkModel.class)
        {
            if (overImages.size() == size)
            { // 已上传完毕
                dao.removeWork(work);
            }
        }
        completeListener.complete(null, true);
    }

    /*
     * 把矩阵转换为服务器端格式（去掉偏移量）
     */
    private void matrix2PC()
    {
        // Rewrites each type 0 mould's matrix string in place. The stored form is nine values
        // followed by an offset pair, e.g. "...][4,5]": lastIndexOf("[") and the last comma cut
        // out offsetX 4 and offsetY 5. These are taken off the translation entries at indexes 2
        // and 5 of Android's matrix values, so a translation of 10,20 becomes 6,15.
        List<JPage> pages = work.getPages();
        for (JPage p : pages)
        {
            List<JMould> moulds = p.getMoulds();
            for (JMould m : moulds)
            {
                if (m != null && m.getType() != null && m.getType().equals("0"))
                { // 只处理图片
                    String matrixS = m.getMatrix();
                    if(matrixS == null){
                        Log.e("matrix2PC", "mould:" + m);
                        // A missing matrix falls back to identity with a zero offset, so the
                        // parsing below still finds its brackets and comma.
                        matrixS = "[1,0,0,0,1,0,0,0,1][0,0]";
                    }
                    
                    Matrix matrix = CreateImageUtil.stringToMatrix(matrixS);
                    float offsetX = Float.parseFloat(matrixS.substring(matrixS.lastIndexOf("[") + 1,
                            matrixS
                                    .lastIndexOf(",")));
                    float offsetY = Float.parseFloat(matrixS.substring(
                            matrixS.lastIndexOf(",") + 1,
                            matrixS.lastIndexOf("]")));
                    float[] values = new float[9];
                    matrix.getValues(values);
                    values[2] -= offsetX;
                    values[5] -= offsetY;
                    // The result holds six values, in the order of indexes 0, 3, 1, 4, 2 and 5,
                    // and carries no offset pair.
                    m.setMatrix("[" + values[0] + "," + values[3] + "," + values[1] + ","
                            + values[4] + ","
                            + values[2] + "," + values[5] + "]");
                }
            }
        }
    }

    public void uploadWorkInfo()
    {
        // Must run before serializing, because the JSON is built from the rewritten moulds.
        matrix2PC();

        // The JSON is fixed here, and getParams sends this captured string; scale, uid and
        // works_id are read from work and the dao only when Volley builds the request body.
        String json = gson.toJson((work.getPages()));
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://photobook.example/app/works/savepage",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.i("jgm", "返回的数据：" + response);
                        remove();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On error the work stays in the dao, remove is not called, and the
                        // listener is told of the failure.
                        Log.e("TelroriaService", "网络连接失败！");
                        completeListener.complete(null, false);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("scale", WorkUpload.firstScale(work.getPages()) + "");
                params.put("uid", dao.getuid());
                params.put("works_id", dao.getWorkid());
                params.put("pages", json);
                Log.d("jgm", params.toString());
                return params;
            }
        };
        // The request runs asynchronously, so this method returns before either listener fires.
        App.requestQueue.add(stringRequest);
    }

    public void close()
    {
        if (dao != null)
            dao.destory();
    }

    /**
     * Walks the moulds page by page; size is the page count.
     */
    private class MyCompleteListener implements HttpUtil.CompleteListener
    {
        /**
         * mouldIndex and pageIndex point at the mould whose image is in flight; file is its local
         * path, which savePath needs as the cache key once the remote name arrives.
         */
        private int     mouldIndex;
        private int     pageIndex;
        /**
         * Fixed at construction, so pages added to work later are not walked.
         */
        private int     size;
        private JMould  m;
        private String  file;

        public MyCompleteListener(int mouldIndex, int pageIndex)
        {
            Log.d("jgm", "开始上传...");
            this.mouldIndex = mouldIndex;
            this.pageIndex = pageIndex;
            size = work.getPages().size();
        }

        public void setFirstFile(String file)
        {
            this.file = file;
        }

        @Override
        public void complete(String path, boolean isOk)
        {
            Log.d("jgm", "图片上传完成：" + isOk + "文件名:" + path);
            // On failure the listener is told, as for a failed page upload, and the work stays in
            // the dao.
            if (isOk)
            {
                // file still holds the finished image's local path here, before it is moved on to
                // the next image below.
                savePath(file, path);
                JPage page = work.getPages().get(pageIndex);
                if (page != null)
                    m = page.getMoulds().get(mouldIndex);
                if (m != null)
                    m.setImage(path);
                // Advances past the mould just finished; nextImagePath then reads the image of the
                // mould this returns.
                m = nextMould();
            } else
            {
                completeListener.complete(null, false);
                return;
            }
            // null from nextImagePath means every page is done, and the page data is sent next.
            file = nextImagePath();
            if (file != null)
            {
                uploadPhoto(file, this);
            } else
            {
                uploadWorkInfo();
            }
        }

        /**
         * Returns the image of the current mould, skipping moulds whose file no longer exists.
         * Returns null once pageIndex passes the last page.
         */
        private String nextImagePath()
        {
            String image = null;
            if (pageIndex < size)
            {
                if (m != null)
                    image = m.getImage();
                else
                    image = work.getPages().get(pageIndex).getMoulds().get(mouldIndex).getImage();
                // A null image maps to an empty path, whose File never exists, so moulds without
                // an image are skipped like those whose file is gone, each skip recursing once.
                File f = new File(image == null ? "" : image);
                if (!f.exists())
                {
                    m = nextMould();
                    image = nextImagePath();
                }
            }
            return image;
        }

        /**
         * Moves mouldIndex to the next mould that is neither null-typed nor type "1". At the end
         * of a page it sets mouldIndex to -1, so the increment on the next page gives 0. Returns
         * null past the last page.
         */
        private JMould nextMould()
        {
            // Worked case: on a page holding a type 1 mould then a type 0 mould, with mouldIndex
            // at -1, the increment gives 0; the type 1 mould recurses to index 1, and that mould
            // is returned. From index 1 on a two-mould page, index 2 is past the end, so the walk
            // moves to the next page.
            mouldIndex++;
            JMould m = null;
            if (pageIndex < size)
            {
                List<JMould> moulds = work.getPages().get(pageIndex).getMoulds();
                if (mouldIndex < moulds.size())
                {
                    m = moulds.get(mouldIndex);
                    if (m == null || m.getType() == null || m.getType().equals("1"))
                        m = nextMould();
                } else
                {
                    pageIndex++;
                    mouldIndex = -1;
                    m = nextMould();
                }
            }
            return m;
        }

    }
}
