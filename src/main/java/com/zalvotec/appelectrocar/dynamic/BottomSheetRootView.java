/*
 * Builds rows of buttons for a bottom sheet from a raw resource text file. The text is parsed into
 * entries, which are laid out four to a horizontal row. Each button view carries its identifier as
 * a tag and shares the caller's click listener. A short final row is padded with empty views so
 * that every row keeps four equal-width columns. Rows are appended to the given container, so
 * calling injetInto twice adds the buttons twice.
 */
package com.zalvotec.appelectrocar.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.utils.IOReaderTool;

import java.util.List;

/**
 * BottomSheetDialogFragment 排列布局
 */
public class BottomSheetRootView {


    private Context mContext;//上下文

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public BottomSheetRootView(Context context) {
        this.mContext = context;
    }


    /**
     * 注入View
     *
     * @param injectView 注入View
     * @param listener   点击监听
     */
    public void injetInto(ViewGroup injectView, View.OnClickListener listener) {
        //解析文本信息
        String filePath = IOReaderTool.getAssets2String(mContext, R.raw.bottom_sheet_bottom_layout);
        List<BottomSheetButtonEntity> drawer = BottomSheetLayoutParse.parseFileString(filePath);
        //布局，每行4个
        for (int i = 0; i < drawer.size() / 4.0f; i++) {
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ScreenUtil.dip2px(mContext, 14), 0, ScreenUtil.dip2px(mContext, 14));
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // True for every row except the last. With 6 entries the bound is 0.5, so only row 0
            // gets the divider drawable between its children.
            if (i < drawer.size() / 4.0f - 1) {//非最后一行显示分割线
                layout.setDividerDrawable(mContext.getResources().getDrawable(R.mipmap.main_icon_sheet_split_line));
                layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                layout.setDividerPadding(ScreenUtil.dip2px(mContext, 8));
            }
            //增加子item，不足4个用空View占位
            for (int j = i * 4; j < (i + 1) * 4; j++) {
                if (j < drawer.size()) {
                    BottomSheetButtonEntity doorBellTypeResult = drawer.get(j);
                    ViewGroup view = (ViewGroup) View.inflate(mContext, R.layout.item_bottom_sheet_botton, null);
                    ImageView button = (ImageView) view.getChildAt(0);
                    TextView textView = (TextView) view.getChildAt(1);
                    // getIdentifier looks up the mipmap by the name read from the file and returns
                    // 0 when no mipmap has that name; -1 remains only if the lookup throws.
                    int drawableId = -1;
                    try {
                        String packageName = mContext.getPackageName();
                        drawableId = mContext.getResources().getIdentifier(doorBellTypeResult.imageResName, "mipmap", packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    button.setImageResource(drawableId);
                    textView.setText(doorBellTypeResult.title);
                    // The identifier tag is what lets the single shared listener tell the buttons
                    // apart.
                    view.setTag(doorBellTypeResult.identifier);
                    view.setOnClickListener(listener);
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    layout.addView(view);
                } else {
                    View view = new View(mContext);
                    // Zero width and weight 1 match the real buttons, so each blank view fills
                    // exactly one column.
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                    layout.addView(view);
                }
            }
            injectView.addView(layout);
        }
    }
}
