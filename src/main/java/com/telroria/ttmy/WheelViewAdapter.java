package com.telroria.ttmy;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器接口.
 */
public interface WheelViewAdapter {
    /**
     * 获取元素条目数量.
     * 
     * @return 元素条目
     */
    public int getItemsCount();

    /**
     * 获取滚轮指定索引的项.
     * 
     * @param index 项目索引
     * @param convertView 缓存的视图，如果没有符合条件的视图，将返回null
     * @param parent 源视图父类
     * 
     * @return 滚轮项目指定索引的视图或空（如果超过范围）
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空滚项
     * 
     * @param convertView 缓存的视图，如果没有合适的视图可以禁用，它将返回null
     * @param parent 源视图父类
     * 
     * @return 滚轮项目指定索引的视图或空（如果超过范围）
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集观察者
     * 
     * @param observer 被注册的数据集观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据集观察者
     * 
     * @param observer 从适配器内容的变化接收通知
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
