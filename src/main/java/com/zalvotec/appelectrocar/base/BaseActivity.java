/*
 * Base activity for the app's screens that sets up the window before the content is built and
 * keeps the login and device session alive across process death. onCreate first adjusts the status
 * bar by SDK level. Unless the screen is LoginActivity, it then refills the static session fields
 * in MyApplication from the saved Bundle. onSaveInstanceState writes those same fields under the
 * same keys, so the two lists must stay in step. The lifecycle callbacks also report to
 * MobclickAgent, wire a generic back view and close the keyboard. The class also has helpers for
 * view traversal, keyboard control and keyboard-aware layout, and getResources forces default
 * settings with Simplified Chinese.
 */
package com.zalvotec.appelectrocar.base;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.LoginActivity;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.DensityUtil;
import com.zalvotec.appelectrocar.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements LifecycleRegistryOwner{

    /**
     * Handed out by getLifecycle, so LiveData observers that pass this activity as their owner are
     * tracked against this registry.
     */
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);

    /**
     * 必须重写
     *
     * @return
     */
    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    /**
     * All window setup runs before super.onCreate, because requestWindowFeature only works before
     * any content has been added to the window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 去掉activity自带的标题栏
          */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏和ActionBar颜色一致
        try {
            // SDK 20 and up: the status bar turns translucent so the layout draws beneath it.
            // MoreDeviceLocationActivity is the only class exempted from this flag.
            if (Build.VERSION.SDK_INT > 19) {
                if (!(this instanceof MoreDeviceLocationActivity)) { //在选择车辆地图列表界面不需要沉降电池栏
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            // SDK 23 and up swaps the translucent flag for a transparent status bar that the
            // window paints itself, with dark status icons. Because this block does not check the
            // class, it also gives MoreDeviceLocationActivity full-screen layout.
            if (Build.VERSION.SDK_INT >= 23) {
                Window win = getWindow();
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                win.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            // A failure here is printed and ignored, so the activity still gets created with the
            // default status bar.
            e.printStackTrace();
        }

        if (!(this instanceof LoginActivity)) {
            // The static fields are only refilled when they were lost (userName is null) and a
            // saved Bundle exists. On a first launch savedInstanceState is null, so nothing is
            // read.
            if (MyApplication.userName == null && (savedInstanceState != null)) { //解决当应用被系统杀掉后,读取本地登录相关数据.
                // 得到具体的数据
                MyApplication.userName = savedInstanceState.getString("userName");
                MyApplication.passWord = savedInstanceState.getString("passWord");
                MyApplication.userId = savedInstanceState.getString("userId");
                MyApplication.accountType = savedInstanceState.getInt("accountType");
                MyApplication.token = savedInstanceState.getString("token");
                MyApplication.device = (Device) savedInstanceState.getSerializable("device");
                MyApplication.terId = savedInstanceState.getInt("terId");
                MyApplication.imeiNumber = savedInstanceState.getString("imeiNumber");
                MyApplication.terName = savedInstanceState.getString("terName");
                MyApplication.terTypeName = savedInstanceState.getString("terTypeName");
                MyApplication.ownerId = savedInstanceState.getString("ownerId");
                MyApplication.classId = savedInstanceState.getString("classId");
            }
        }
        // super.onCreate runs after the restore, so any subclass code that follows its own
        // super.onCreate call already sees the filled MyApplication fields.
        super.onCreate(savedInstanceState);
    }

    /**
     * 从string.xml中得到字符串
     *
     * @param resid
     * @return
     */
    public String getS(int resid) {
        Resources res = getResources();
        return res.getString(resid);
    }

    /**
     * 右上角返回按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toolbar home item closes the screen; other items go to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //友盟统计 onResume 方法
        try {
            View returnView = findViewById(R.id.rl_return);
            // The finish listener is only attached when the view has no listener yet, so a handler
            // set by a subclass in onCreate is kept. Screens without an rl_return view are
            // skipped.
            if (returnView != null && !returnView.hasOnClickListeners()) {
                returnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            // SDK 19 and below: this walks from the content frame to the layout root, then to the
            // root's first child. Only when that child is a RelativeLayout is its height fixed at
            // 48dp, converted to pixels.
            if (Build.VERSION.SDK_INT <= 19) {
                View decorView = getWindow().getDecorView();
                if (decorView instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) decorView;
                    ViewGroup mContent = (ViewGroup) vp.findViewById(android.R.id.content);
                    mContent = (ViewGroup) mContent.getChildAt(0);  //第二次.第一个子viewGroup容器. 通常是最外层包裹的 RelativeLayout  体现在 xml 里面的 rl_top
                    if (mContent.getChildAt(0) instanceof RelativeLayout) {
                        ViewGroup.LayoutParams lp = mContent.getChildAt(0).getLayoutParams(); //parent.getChildAt(0).getLayoutParams()
                        lp.height = DensityUtil.dip2px(this, 48); // 4.4, 5.0美化, 自己添加的一个色块
                        mContent.getChildAt(0).setLayoutParams(lp);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //友盟统计 onpause
    }

    /**
     * 重写finish()方法
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 保存app用户基本信息数据, 防止被系统杀掉后, 恢复应用的时候, 读不到一些基本信息
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存用户基本数据
        outState.putString("userName", MyApplication.userName);
        // Each key here must match the key read back in onCreate. The device object goes in as a
        // Serializable, and the ints accountType and terId go in with putInt.
        outState.putString("passWord", MyApplication.passWord);
        outState.putInt("accountType", MyApplication.accountType);
        outState.putString("imeiNumber", MyApplication.imeiNumber);
        outState.putString("userId", MyApplication.userId);
        outState.putInt("terId", MyApplication.terId);
        outState.putString("terName", MyApplication.terName);
        outState.putString("terTypeName", MyApplication.terTypeName);
        outState.putString("ownerId", MyApplication.ownerId);
        outState.putString("classId", MyApplication.classId);
        outState.putString("token", MyApplication.token);
        outState.putSerializable("device", MyApplication.device);
        super.onSaveInstanceState(outState);
    }

    /**
     * 遍历获取所有的子View
     *
     * @param parent
     * @return
     */
    public List<View> getAllChildViews(View parent) {
        // Depth-first and pre-order, without the parent itself. For example, a parent holding A
        // (with child A1) and B returns [A, A1, B]. A parent that is not a ViewGroup gives an
        // empty list.
        List<View> allchildren = new ArrayList<>();
        if (parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * 解决InputMethodManager造成的内存泄漏问题
     */
    public void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // All three private fields are looked up before any is cleared. If one name is missing
            // on a platform version, the Throwable is caught and none of them is reset.
            Field f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
            Field f_mServedView = imm.getClass().getDeclaredField("mServedView");
            Field f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
            if (!f_mCurRootView.isAccessible()) {
                f_mCurRootView.setAccessible(true);
            }
            // Each field is cleared only when it holds a reference; null fields are left alone.
            Object obj_get = f_mCurRootView.get(imm);
            if (obj_get != null) {
                // 不为null，说明已发生了内存泄漏，此时将mCurRootView引用置空
                f_mCurRootView.set(imm, null);
            }

            if (!f_mServedView.isAccessible()) {
                f_mServedView.setAccessible(true);
            }
            if (f_mServedView.get(imm) != null) {
                f_mServedView.set(imm, null);
            }

            if (!f_mNextServedView.isAccessible()) {
                f_mNextServedView.setAccessible(true);
            }
            if (f_mNextServedView.get(imm) != null) {
                f_mNextServedView.set(imm, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the decor view's window token, so the focused view does not
        // matter. When the input method is not active, nothing is done.
        if (imm.isActive()) {
            View decorView = getWindow().getDecorView();
            // 强制隐藏键盘
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * 打开键盘
     * CAUTION:要在控件获取焦点才有效
     *
     * @param view 编辑框 ((EditText)view).requestFocus()
     */
    public void openKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even if the user has not
        // explicitly asked for it.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 适配键盘弹出布局
     * 在onCreate中调用
     */
    public void setupInputLayout() {
        if (Build.VERSION.SDK_INT > 19) {
            // Needs setContentView to have run already, since it takes the first child of the
            // content frame. That child's layout params are cast to FrameLayout.LayoutParams
            // because the content frame is its parent.
            final View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            final View decorView = this.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = decorView.getRootView().getHeight();
                    // The part of the screen hidden below the visible frame becomes the root's
                    // bottom margin. For example, a 1920-pixel-high root with the visible frame
                    // ending at 1200 gives a 720 margin while the keyboard is up, and 0 once it
                    // closes.
                    int heightDifferent = screenHeight - rect.bottom;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    lp.setMargins(0, 0, 0, heightDifferent);
                    rootView.requestLayout();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On every destroy, NetworkUtil.dismiss is called and then the keyboard is closed through
        // this window's token.
        NetworkUtil.dismiss();
        closeKeyboard();
    }

    /**
     * 设置字体大小不跟随系统改变
     *
     * @return
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call starts from a fresh default Configuration, so the font scale goes back to its
        // default and the locale is pinned. Before returning, the change is written into the
        // shared Resources, so getS and every resource lookup in the activity use it.
        Configuration config = new Configuration();
        config.setToDefaults();
        config.locale = Locale.SIMPLIFIED_CHINESE;// 固定应用语言为简体中文
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    // 正在结束时不再处理返回键
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }


}
