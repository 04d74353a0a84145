/*
 * Parses a text layout of bottom-sheet buttons, one per line in the form image=title=identifier,
 * into entities in file order. Lines are trimmed, so trailing carriage returns vanish, and any
 * line containing # anywhere is skipped. A line with fewer than three parts throws an uncaught
 * ArrayIndexOutOfBoundsException; parts after the third are ignored.
 */
package com.zalvotec.appelectrocar.parse;

import com.zalvotec.appelectrocar.entity.MainBottomSheetButtonEntity;

import java.util.ArrayList;

public class MainBottomSheetLayoutParse {

    public static ArrayList<MainBottomSheetButtonEntity> parseFileString(String fileString) {
        ArrayList<MainBottomSheetButtonEntity> list = new ArrayList<>();
        String[] allData = fileString.split("\n");
        for (int i = 0; i < allData.length; i++) {
            String s = allData[i];
            s = s.trim();
            // skip comment lines and blank lines
            if (s.contains("#") || s.equals(""))
                continue;
            String[] dataItem = s.split("=");
            String imageResName = dataItem[0].trim();
            String title = dataItem[1].trim();
            String identifier = dataItem[2].trim();

            MainBottomSheetButtonEntity entity = new MainBottomSheetButtonEntity();
            entity.setImageResName(imageResName);
            entity.setTitle(title);
            entity.setIdentifier(identifier);

            list.add(entity);
        }
        return list;
    }
}
