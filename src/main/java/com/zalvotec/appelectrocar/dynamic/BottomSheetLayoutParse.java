/*
 * Turns the text of the bottom-sheet layout file into button entries, one per kept line, in file
 * order.
 */
package com.zalvotec.appelectrocar.dynamic;

import java.util.ArrayList;

public class BottomSheetLayoutParse {

    /**
     * 解析文本信息，每行格式：图标名称=显示标签=标识，含#的行和空行跳过
     */
    public static ArrayList<BottomSheetButtonEntity> parseFileString(String fileString) {
        ArrayList<BottomSheetButtonEntity> entities = new ArrayList<>();
        String[] message = fileString.split("\n");
        for (int i = 0; i < message.length; i++) {
            String s = message[i];
            s = s.trim();
            // A "#" anywhere in the line causes it to be skipped, not only a "#" at the start.
            if (s.contains("#")||s.equals("")) {
                continue;
            }
            // Each kept line needs at least three "="-separated fields, or reading string[2]
            // throws; any fields after the third are ignored. For example, "ic_map = Map = map"
            // gives icon ic_map, title Map and identifier map.
            String[] string = s.split("=");
            BottomSheetButtonEntity drawer = new BottomSheetButtonEntity();
            String imageTag = string[0];
            imageTag = imageTag.trim();//图标名称
            String nameTag = string[1];
            nameTag = nameTag.trim();//显示标签
            String urlTag = string[2];
            urlTag = urlTag.trim();//标识
            drawer.imageResName = imageTag;
            drawer.title = nameTag;
            drawer.identifier = urlTag;
            entities.add(drawer);
        }
        return entities;
    }
}
