package com.telroria.ttmy;

/**
 * 轮转时间选择器逻辑层.
 */
public interface WheelAdapter {
    /**
     * 获取元素条目数量.
     * 
     * @return 元素条目
     */
    public int getItemsCount();

    /**
     * 获取指定索引的滚轮条目启动.
     * 
     * @param index 元素的项目索引
     * @return 滚轮元素指定索引或空字符串（如果超过范围）的标签
     */
    public String getItem(int index);

    /**
     * 获取项目的最大长度.
     * @return 最大长度
     */
    public int getMaximumLength();
}
