/*
 * Holds one parsed bottom-sheet button: its mipmap icon name, its label and its click identifier.
 */
package com.zalvotec.appelectrocar.dynamic;

public class BottomSheetButtonEntity {
    /**
     * 资源图标名称
     */
    public String imageResName;
    /**
     * 标题
     */
    public String title;
    /**
     * 标识
     */
    public String identifier;
}
