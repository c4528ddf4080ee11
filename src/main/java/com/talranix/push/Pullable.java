package com.talranix.push;

/**
 * 主要功能：提供方法判断View是否可以滑动
 */
public interface Pullable {
    /**
     * 判断是否可以向下滑动
     * @return true：可滑动
     *         false：不可滑动
     */
    boolean canPullDown();

    /**
     * 判断是否可以向上滑动
     * @return true：可滑动
     *         false：不可滑动
     */
    boolean canPullUp();
}
