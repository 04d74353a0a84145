package com.zalvotec.appelectrocar.base;

/**
 * description : 自定义点击监听，相较系统的较灵活
 */

public interface MyOnClickListerer {
    /**
     * 点击回调, 传入被点击的对象
     */
    void onClick(Object v);

}
