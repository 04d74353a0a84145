/*
 * Shows an account-switching dialog at the top left, placed below a given view. The first show()
 * inflates the layout, builds the list and dialog, and asks the "component_user" component through
 * CC for the logged-in users. When the answer arrives on the main thread, it refills the shared
 * account list. Later calls reuse the same views and dialog. Taps on the add-account row or on a
 * user row go to the listener set through setOnChangeUserClickListerner, which must be set before
 * the user taps. Each show vibrates briefly and moves the window again.
 */
package com.zalvotec.appelectrocar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.adapter.AccountAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeUserDialog {
    /**
     * The adapter is built on this same list instance, so clearing and refilling it updates the
     * rows once notifyDataSetChanged is called.
     */
    List<User> mAccountList = new ArrayList<>();

    private AccountAdapter mAccountAdapter;
    private Dialog mChangeAcountDialog;
    private ListView mListView;
    private OnChangeUserClickListerner mListerner;
    private View mRoot;


    public void show(Context context, View view) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 100 ms and then vibrates for 50 ms; -1 means it plays once with no
        // repeat.
        long[] pattern = {100, 50};
        vibrator.vibrate(pattern, -1);

        // mRoot is null only on the first call, so the views and the Dialog stay bound to the
        // context passed that first time.
        if (mRoot == null) {
            mRoot = LayoutInflater.from(context).inflate(R.layout
                    .dialog_acount_change_less6, null);
            mListView = (ListView) mRoot.findViewById(R.id.lv_more_device_account);
            TextView addAccountView = (TextView) mRoot.findViewById(R.id.more_device_add_account);
            mAccountAdapter = new AccountAdapter(context, mAccountList);
            mListView.setDividerHeight(1);
            mListView.setAdapter(mAccountAdapter);
            mChangeAcountDialog = new Dialog(context, R.style.ChangeDeviceDialog);
            mChangeAcountDialog.setCanceledOnTouchOutside(true);
            // The user list comes back asynchronously. On the first show the list can still be
            // empty when the more-than-five height check runs, so the cap may only apply from a
            // later show.
            CC.obtainBuilder("component_user")
                    .setActionName("user_get_login_users")
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                // The result item under "user_key_users" is cast without a check
                                // to ArrayList<User>.
                                ArrayList<User> users = (ArrayList<User>) result.getDataItem("user_key_users");
                                mAccountList.clear();
                                mAccountList.addAll(users);
                                mAccountAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            addAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListerner.onAddAccountClick();
                    // The add-account tap closes the dialog after telling the listener.
                    mChangeAcountDialog.dismiss();

                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User user = mAccountList.get(position);
                    // A user tap does not close the dialog; the dialog is handed to the listener
                    // so that it can decide.
                    mListerner.onChangeUserItemClick(user, mChangeAcountDialog);
                }
            });


        }


        mChangeAcountDialog.show();

        // With more than five accounts the list is fixed at 228dp so that it scrolls.
        if (mAccountList.size() > 5) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(context, 228);
            mListView.setLayoutParams(layoutParams);
        }

        Window window = mChangeAcountDialog.getWindow();
        // The content view is set on the window after show(), and this runs on every call.
        window.setContentView(mRoot);

        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        // This stays -1 if the platform has no status_bar_height dimension, which lowers y by one
        // pixel.
        int statusBarHeight = -1;
//        获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
//            根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // The anchor view must already be laid out; otherwise its measured height is 0 and the
        // dialog sits near the status bar.
        int height = view.getMeasuredHeight();
        wl.x = ScreenUtil.dip2px(context, 15);
        // Example at density 3 with a 72px status bar and a 168px anchor: x = 45, y = 72 + 168 −
        // 45 = 195 pixels from the top left.
        wl.y = statusBarHeight + height - ScreenUtil.dip2px(context, 15);
        window.setAttributes(wl);
    }

    public void setOnChangeUserClickListerner(OnChangeUserClickListerner listerner) {
        mListerner = listerner;
    }

    /**
     * Callbacks for the two taps the dialog reports. onChangeUserItemClick receives the dialog so
     * that the receiver can dismiss it.
     */
    public interface OnChangeUserClickListerner {
        public void onAddAccountClick();

        public void onChangeUserItemClick(User User, Dialog dialog);
    }


}
