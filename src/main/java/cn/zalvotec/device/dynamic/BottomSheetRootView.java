/*
 * Builds the bottom-sheet button grid. injetInto reads the raw resource, parses it with
 * BottomSheetLayoutParse and adds to rootView one horizontal LinearLayout for each group of four
 * entries. Each button is an inflated item view showing the entry's image and title. It is tagged
 * with the entry's identifier and wired to the caller's listener, so that listener tells the
 * buttons apart by getTag().
 */
package cn.zalvotec.device.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import com.zalvotec.appelectrocar.dynamic.BottomSheetButtonEntity;
import com.zalvotec.appelectrocar.utils.IOReaderTool;
import cn.zalvotec.device.utils.ResourceUtil;

import java.util.List;

public class BottomSheetRootView {
    private Context mContext;

    public BottomSheetRootView(Context context) {
        mContext = context;
    }


    public void injetInto(ViewGroup rootView, View.OnClickListener listener) {
        String raw = IOReaderTool.getAssets2String(mContext, R.raw.bottom_sheet_device_list_dialog);
        List<BottomSheetButtonEntity> bottomSheetButtonEntities = BottomSheetLayoutParse.parseFileString(raw);

        // one row per four buttons; the last row is padded with empty views
        for (int i = 0; i < bottomSheetButtonEntities.size()/4.0f; i++) {
            // Dividing by 4.0f rounds the row count up: 5 entries give 1.25, so i takes 0 and 1
            // and two rows are built; an empty list gives no rows.
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row gets 14dp above and below, converted to pixels for this screen.
            layoutParams.setMargins(0, ScreenUtil.dip2px(mContext, 14)
                    , 0, ScreenUtil.dip2px(mContext, 14));

            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (i < bottomSheetButtonEntities.size() / 4.0f) {
                // The divider is drawn between neighbouring children, including between a button
                // and a trailing placeholder, with 8dp of padding at its ends.
                linearLayout.setDividerDrawable(mContext.getResources().getDrawable(R.mipmap.main_icon_sheet_split_line));
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerPadding(ScreenUtil.dip2px(mContext, 8));
            }

            // Each row always has four slots, j running from i*4 to i*4+3, so a partial last row
            // still has four equal columns.
            for (int j = i * 4; j < (i + 1) * 4; j++) {
                if (j<bottomSheetButtonEntities.size()){

                    BottomSheetButtonEntity bottomSheetButtonEntity = bottomSheetButtonEntities.get(j);
                    ViewGroup viewGroup = (ViewGroup) View.inflate(mContext, R.layout.item_bottom_sheet_botton, null);

                    // Relies on the item layout holding the image as its first child and the text
                    // as its second.
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    TextView textView = (TextView) viewGroup.getChildAt(1);
                    int drawableId = ResourceUtil.getResId(mContext, bottomSheetButtonEntity.imageResName, "mipmap");
                    imageView.setImageResource(drawableId);
                    textView.setText(bottomSheetButtonEntity.title);
                    viewGroup.setTag(bottomSheetButtonEntity.identifier);
                    viewGroup.setOnClickListener(listener);


                    // Zero width with weight 1 splits the row evenly among the four slots.
                    LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0
                            , LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);



                    viewGroup.setLayoutParams(itemLayoutParams);
                    linearLayout.addView(viewGroup);
                }else {
                    // A placeholder with the same weight keeps the real buttons at a quarter of
                    // the width each.
                    View dumbView = new View(mContext);
                    dumbView.setLayoutParams(new LinearLayout.LayoutParams(0
                            , 1, 1.0f));
                    linearLayout.addView(dumbView);
                }


            }




            rootView.addView(linearLayout);
        }
    }
}
