package com.telroria.ttmy.image;

import android.content.Context;
import android.os.Handler;

import com.telroria.ttmy.bean.MyRegion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the region table that ships in assets/region.txt (one row a line: code, name, parent code,
 * tab-separated; provinces have parent 0) off the main thread and posts the children of the given
 * code to the handler: what 1 = provinces, 2 = cities, 3 = districts, obj = ArrayList of MyRegion.
 */
public class RegionLoader {

    private static final String REGION_FILE = "region.txt";

    private Context context;
    private Handler handler;

    public RegionLoader(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void loadProvinces() {
        load("0", 1);
    }

    public void loadCities(String provinceCode) {
        load(provinceCode, 2);
    }

    public void loadDistricts(String cityCode) {
        load(cityCode, 3);
    }

    private void load(final String parentCode, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(what, readChildren(parentCode)).sendToTarget();
            }
        }).start();
    }

    private ArrayList<MyRegion> readChildren(String parentCode) {
        ArrayList<MyRegion> regions = new ArrayList<MyRegion>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(REGION_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split("\t");
                if (row.length == 3 && row[2].equals(parentCode)) {
                    regions.add(new MyRegion(row[0], row[1], row[2]));
                }
            }
        } catch (IOException e) {
            Logger.logError("RegionLoader", "read " + REGION_FILE, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return regions;
    }
}
