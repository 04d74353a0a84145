/*
 * Base for the app's screens: on creation it locks portrait, shows a toast when
 * NetworkUtil.checkNetwork reports no network, makes the status bar transparent with dark icons
 * and creates a LoadingDialog kept in mLoadingDialog. Subclasses implement onClick and route
 * clicks to it by passing view ids to addListener. onResume and onPause report to MobclickAgent
 * and keep isResumed in step. onDestroy dismisses the dialog if it is still showing.
 */
package cn.zalvotec.base.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.zalvotec.base.R;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True between onResume and onPause, so other code can check whether this screen is in the
     * foreground.
     */
    public boolean isResumed;
    public LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate reaches orientation and status bar setup only through these overridable
        // methods, so a subclass can change either step by overriding it.
        setOrientation();
        new NetworkUtil();
        if (!NetworkUtil.checkNetwork(this)) {
            ToastHelper.showToast(getString(R.string.check_net));
        }
        setStatus();
        mLoadingDialog = new LoadingDialog(this);
    }



    /**
     * Sets this activity as the click listener of each id. Call it after the layout is set: an id
     * not found in the current view tree gives null and the call then throws.
     */
    protected void addListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }


    /**
     * 固定竖屏
     */
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置状态栏
     */
    protected  void setStatus(){
        try{
            //6.0以上设置透明浅色状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR
                // switches its icons to dark, so layouts need their own top spacing.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                // System bar backgrounds must be drawn and the translucent flag cleared for
                // setStatusBarColor to take effect. An exception is only printed, so the screen
                // still opens with the default bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 关闭软键盘
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view in this
        // window holds focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }



    /**
     * 设置内部部分字体颜色（第一个空格之后的文字）
     *
     * @param colorResid 颜色值
     * @param text       要改变的文字
     * @return 生成的SpannableStringBuilder
     */
    @NonNull
    public static SpannableStringBuilder getSpannableStringBuilder(int colorResid, String text) {
        // ForegroundColorSpan takes colorResid as a packed colour value, not as a resource id to
        // look up. The span starts at the first space itself: for "Speed 60" it covers indices 5
        // to 8, which is " 60". The text must contain a space, because otherwise indexOf returns
        // -1.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorResid);
        spannableStringBuilder.setSpan(foregroundColorSpan, text.indexOf(" "), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }



    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity is torn down, and only when isShow reports it
        // visible.
        if (mLoadingDialog != null && mLoadingDialog.isShow()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each MobclickAgent.onResume here is paired with MobclickAgent.onPause below, so every
        // screen that extends this class is reported on both.
        MobclickAgent.onResume(this);
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isResumed = false;
    }


    /**
     * Declared abstract again so that every subclass must handle the clicks wired up by
     * addListener.
     */
    @Override
    public abstract void onClick(View view);
}
