/*
 * Turns the text of a layout file into button entries, one BottomSheetButtonEntity per remaining
 * line, kept in file order.
 */
package cn.zalvotec.device.dynamic;

import com.zalvotec.appelectrocar.dynamic.BottomSheetButtonEntity;

import java.util.ArrayList;

public class BottomSheetLayoutParse {

    public static ArrayList<BottomSheetButtonEntity> parseFileString(String fileStr) {
        ArrayList<BottomSheetButtonEntity> entityArrayList=new ArrayList<>();
        String[] content = fileStr.split("\n");
        for (int i=0;i<content.length;i++){
            String line=content[i];
            line = line.trim();
            // A '#' anywhere in the line drops the whole line, and blank lines are dropped too.
            if (line.contains("#")||line.equals("")){
                continue;
            }
            // The fields are image name, title and identifier; fewer than three throws
            // ArrayIndexOutOfBoundsException, and any extra fields are ignored.
            String[] lineValue = line.split("=");
            String imageResName = lineValue[0].trim();
            String title = lineValue[1].trim();
            String identifier=lineValue[2].trim();
            BottomSheetButtonEntity entity=new BottomSheetButtonEntity();
            entity.imageResName=imageResName;
            entity.title=title;
            entity.identifier=identifier;
            entityArrayList.add(entity);
        }
        return entityArrayList;
    }
}
