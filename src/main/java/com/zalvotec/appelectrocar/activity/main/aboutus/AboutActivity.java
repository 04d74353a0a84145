/*
 * Shows the about page: the current version, a red badge when a stored version number is higher, a
 * help entry for Chinese locales, and a manual update check. Tapping the update row disables the
 * row, shows a loading dialog and asks UpdateAppViewModel for update data. The answer arrives in
 * moduleResultObserver. That observer either hands an available update to UpdateAppModuleImpl, or
 * rebuilds the view and shows a "no update" toast, then dismisses the dialog and re-enables the
 * row. The dialog field is shared by the click handler, the observer and onDestroy, which
 * dismisses it so no dialog outlives the window.
 */
package com.zalvotec.appelectrocar.activity.main.aboutus;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.AppUpdateEntity;
import com.zalvotec.appelectrocar.module.updateapp.UpdateAppModuleImpl;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.Tools;
import com.zalvotec.appelectrocar.util.WebViewUtil;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.UpdateAppViewModel;

import java.io.File;
import java.io.FileOutputStream;

import xyz.norbenex.arch.ModuleResult;

public class AboutActivity extends PermissionActivity {
    private View versionLay;
    private View updateLay;
    private View shareLay;
    private View userFeedback;
    private TextView version_now;
    public HttpUtil mHttpUtil;
    private TextView versionBtn;
    private ImageView shareApp;
    public static String TEST_IMAGE = null;
    private static final String FILE_NAME = "/share_pic_yt3.jpg";
    private LoadingDialog dialog;
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    private View white_help;
    public LoadingDialog loadingDialog;
    private TextView tv_circle_red;
    private UpdateAppViewModel updateAppViewModel;
    private WebViewUtil mWebViewUtil = new WebViewUtil();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initModel();
    }

    private void initModel() {
        // The view model is scoped to this activity so it survives configuration changes, and the
        // lifecycle-bound observe only delivers results while the activity is started.
        updateAppViewModel = ViewModelProviders.of(this).get(UpdateAppViewModel.class);
        updateAppViewModel.getUpdateAppResult.observe(this, moduleResultObserver);
    }

    public void initView() {
        Configuration config = MyApplication.context.getResources().getConfiguration();
        // The locale comes from the application context configuration, so the help row follows the
        // app-wide language.
        String mLocale = config.locale.getLanguage();
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.about_head);
        RelativeLayout leftBtn = (RelativeLayout) headLayout.findViewById(R.id.rl_return);
        TextView middleText = (TextView) headLayout.findViewById(R.id.tv_title);
        versionLay = findViewById(R.id.about_layout3);
        updateLay = findViewById(R.id.about_layout2);
        shareLay = findViewById(R.id.about_layout4);
        userFeedback = findViewById(R.id.about_layout5);
        white_help = (RelativeLayout) findViewById(R.id.about_layout6);
        // Any language code containing "zh" shows the help row; every other language hides it.
        if (mLocale.contains("zh")) {
            white_help.setVisibility(View.VISIBLE);
        } else {
            white_help.setVisibility(View.GONE);
        }
        versionBtn = (TextView) findViewById(R.id.version_diff);
        shareApp = (ImageView) findViewById(R.id.share_app);

        middleText.setText(R.string.left_sidebar_about_us);
        tv_circle_red = (TextView) findViewById(R.id.tv_circle_red);
        // With the default of 0 no parsed version can be lower, so the badge stays hidden until a
        // positive value has been stored under this key.
        int UPDATE_VERSION = SPUtils.getInt(this, "web_update_version", 0);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Dots, full-width dots and "V" are stripped so the name becomes one integer; for
            // example "V1.2.3" becomes "123". This assumes the version name holds only digits,
            // those separators and "V".
            String string = versionName.trim().replaceAll("[.。]", "").replace("V", "");
            int mVersion = Integer.valueOf(string);
            // For example, installed "1.2.3" gives 123; a stored value of 124 shows the badge, and
            // 123 or lower hides it.
            if (mVersion < UPDATE_VERSION) {
                tv_circle_red.setVisibility(View.VISIBLE);
            } else {
                tv_circle_red.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version_now = (TextView) findViewById(R.id.version_now);
        try {
            // The text is set separately from the badge check, so a failure here leaves the badge
            // logic unaffected.
            version_now.setText(Tools.getCurrentVersion(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        updateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays unclickable until moduleResultObserver re-enables it, so repeated
                // taps cannot start overlapping checks.
                updateLay.setClickable(false);
                // The dialog is created once and reused by later checks; the observer and
                // onDestroy dismiss it.
                if (dialog == null) {
                    dialog = new LoadingDialog(AboutActivity.this);
                }
                dialog.show();
                updateAppViewModel.getUpdateApp(AboutActivity.this);

            }
        });

        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        userFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        white_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://help.example:82/StaticPage/index.html";
                // ContentActivity receives the page address under "url" and a header title,
                // meaning whitelist settings help, under "title".
                Intent intent = new Intent(AboutActivity.this, ContentActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "白名单设置帮助");
                startActivity(intent);
            }
        });

    }

    private void initImagePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + FILE_NAME;
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
                        + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    private Observer<ModuleResult<AppUpdateEntity>> moduleResultObserver = new Observer<ModuleResult<AppUpdateEntity>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<AppUpdateEntity> appUpdateEntityModuleResult) {
            // The result object itself is assumed non-null; a null data field means no update
            // entity came back and is handled as "no update".
            AppUpdateEntity appUpdateEntity = appUpdateEntityModuleResult.data;

            try {
                // An entity without a download URL counts as no update, exactly like a missing
                // entity.
                if (appUpdateEntity != null && !TextUtils.isEmpty(appUpdateEntity.getDownloadUrl())) {
                    // handleResult decides whether an update applies; only a false return leads to
                    // the "no update" path.
                    boolean needUpdate = UpdateAppModuleImpl.handleResult(AboutActivity.this, appUpdateEntity);
                    if (!needUpdate) {
                        // Re-running initView re-reads the stored version and refreshes the badge,
                        // and it also rebinds every click listener.
                        initView();
                        MyToast.makeText(getResources().getString(R.string.no_update));
                    }
                } else {
                    initView();
                    MyToast.makeText(getResources().getString(R.string.no_update));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Dismissing here keeps the dialog from staying up when handling throws; the same
                // dismissal also runs below.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The row is re-enabled whatever the outcome, including after a caught exception.
            updateLay.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebViewUtil.cancelAll();
        // Both dialogs are dismissed so that neither remains attached to a destroyed activity
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
