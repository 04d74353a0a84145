/*
 * Shows a version update prompt for the VersBean passed in the launching intent. On confirmation
 * it either opens the link in another app or downloads the APK through UpdateService, with a
 * progress dialog that follows the percentage the service reports. The autoClose flag ties the
 * screens together: while it is true, dismissing the prompt or pressing back ends the activity,
 * and confirming clears it so the activity stays alive for the download. On API 23 and above the
 * download path first needs write storage permission, and it runs again from the permission
 * callback once granted. The service binding is released either when progress reaches 100 or in
 * onDestroy, whichever comes first.
 */
package cn.zalvotec.update.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.VersBean;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.update.R;
import cn.zalvotec.update.service.UpdateService;

import java.io.File;

public class UpdateActivity extends BaseActivity {

    /**
     * Read from the "update_bean" extra in onCreate; showUpdateDialog reads VerNo, UpdateDesc and
     * LinkAddr from it without a null check, so the launcher must supply it.
     */
    private VersBean mVersBean;

    /**
     * Matched in onRequestPermissionsResult; a result carrying any other code finishes the
     * activity.
     */
    private static final int REQUEST_CODE_WRITE_STORAGE = 1002;

    /**
     * True only while conn is bound, so that at most one of the two unbind sites runs
     * unbindService.
     */
    private boolean isBindService;
    /**
     * Stays null until the download path starts, which is why onResume and onDestroy check it
     * first.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Cleared by the confirm button so the prompt's dismiss listener does not finish the activity;
     * once cleared, the back key is ignored as well.
     */
    boolean autoClose = true;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the bind intent targets UpdateService, whose binder is a
            // DownloadBinder.
            UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) service;
            UpdateService updateService = binder.getService();
            //接口回调，下载进度
            updateService.setOnProgressListener(new UpdateService.OnProgressListener() {

                @Override
                public void onProgress(int progress) {
                    // Values of 0 or below leave the bar unchanged.
                    if (progress > 0) {
                        mProgressDialog.setProgress(progress);
                    }
                    // Exactly 100 counts as done: the service is unbound and the flag is cleared
                    // so onDestroy does not unbind a second time, then the screen closes.
                    if (progress == 100 && isBindService) {//解绑服务并关闭界面
                        unbindService(conn);
                        isBindService = false;
                        mProgressDialog.dismiss();
                        UpdateActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        mVersBean = getIntent().getParcelableExtra("update_bean");
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        final AlertDialog updateDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        View view = View.inflate(this, R.layout.dialog_update_discribtion, null);
        TextView UpdateDescView = (TextView) view.findViewById(R.id.tv_update_description);
        TextView tv_code = (TextView)view.findViewById(R.id.tv_app_version);
        // For a VerNo of "2.1" the label reads "( V2.1 )".
        tv_code.setText("( V" + mVersBean.VerNo + " )");
        UpdateDescView.setText(mVersBean.UpdateDesc);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoClose is still true here, so the dismiss listener below finishes the
                // activity.
                updateDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come before dismiss(), because dismiss fires the OnDismissListener that
                // checks this flag.
                autoClose = false;
                updateDialog.dismiss();
                // Only links ending in ".apk" are downloaded in the app; any other link is handed
                // to whatever app handles ACTION_VIEW, and then this activity finishes.
                if (mVersBean.LinkAddr.endsWith(".apk")) {
                    // 下载APK，并且实时更新进度
                    initDownloadDialog();
                } else {
                    Uri uri = Uri.parse(mVersBean.LinkAddr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);//打开下载链接
                    startActivity(intent);
                    UpdateActivity.this.finish();
                }
            }
        });
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoClose) {
                    UpdateActivity.this.finish();
                }
            }
        });
        updateDialog.setView(view);
        updateDialog.show();
    }


    private void removeOldApk() {
        // Targets the app-specific external directory "YuntuAppUpdate", using the same app_name
        // string that is passed to UpdateService as "apk_name".
        String path = getExternalFilesDir("/YuntuAppUpdate/").getPath();
        File file = new File(path + "/" + getString(R.string.app_name) + ".apk");
        LogUtil.e("APK的存储路径：" + path + "/" + getString(R.string.app_name) + ".apk");
        // Only a regular file is removed; a missing path, or a directory with that name, is left
        // alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }


    private void initDownloadDialog() {
        // 6.0以上版本 动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user has already refused once, this explains why the permission is needed and
            // offers system Settings instead of asking again; closing that dialog in any way
            // finishes the activity.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.update_permission_tip))
                        .setMessage(getString(R.string.update_permission_refuse))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                UpdateActivity.this.finish();
                            }
                        })
                        .setPositiveButton(getString(R.string.update_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                UpdateActivity.this.startActivity(intent);
                            }
                        })
                        .show();

            } else {
                // The answer arrives in onRequestPermissionsResult, which calls this method again.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_STORAGE);
            }
        } else {
            // Permission is held or not needed, so any previous APK is cleared before the download
            // starts.
            removeOldApk();
            Intent intent = new Intent(this, UpdateService.class);
            intent.putExtra("bundle_key_download_url", mVersBean.LinkAddr);
            intent.putExtra("apk_name", getString(R.string.app_name));
            // BIND_AUTO_CREATE creates the service if needed; the result records whether binding
            // succeeded, and the progress listener is attached only once onServiceConnected runs.
            isBindService = bindService(intent, conn, Context.BIND_AUTO_CREATE);
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("正在下载...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Neither back nor a tap outside closes the dialog; its only button moves the task to
            // the background without unbinding or dismissing anything.
            mProgressDialog.setCancelable(false);
            // The maximum of 100 matches the value that onProgress treats as complete.
            mProgressDialog.setMax(100);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveTaskToBack(true);
                }
            });
            mProgressDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, calling initDownloadDialog again takes the permitted branch; a denial, an
        // empty result from a cancelled request, or another code closes the screen.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initDownloadDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress dialog again when the user returns, for example after the background
        // button moved the task back.
        if (mProgressDialog != null)
            mProgressDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Back works only before the user confirms an update; during the download it is ignored.
        if (autoClose)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if reaching 100 has not already done so.
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 设置界面打开时候的屏幕朝向
     */
    @Override
    protected void setOrientation() {

    }

    /**
     * 点击事件的回调
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {

    }
}
