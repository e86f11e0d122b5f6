package com.renlalia.wanyoucloud.renlalia.view.wheelview;

/**
 * Adapter interface for wheel
 * 滚轮适配器
 */
public interface WheelAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    // 返回轮的项数
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text
     * 获取一个转轮项目按索引
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     *
     * @return the maximum item length
     *         获取最大项目长度 用于确定车轮宽度
     */
    public int getMaximumLength();
}
