/*
 * Checks a remote version list for this app's package and turns the result into an update prompt.
 * getUpdateApp fetches the list and emits one AppUpdateEntity, which is blank if nothing usable
 * came back. The caller then passes that entity to the static handleResult, which builds and shows
 * an AlertDialog, so it must run where Android allows dialogs. A forced update makes the dialog
 * non-cancelable and ends in exitApp whichever button is pressed. handleResult also stores the
 * remote version number in SPUtils and, when no update is needed, the time of the check.
 */
package com.zalvotec.appelectrocar.module.updateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.MainActivity;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.AppUpdateEntity;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;

import cn.zalvotec.update.ComponentUpdate;

import io.reactivex.Observable;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAppModuleImpl extends MyBaseModuleImpl {

    /**
     * Emits the first entry whose IsLink is false or missing, since optBoolean defaults to false.
     * VerNo and LinkAddr are read with getString, so an entry lacking either throws and the blank
     * entity is emitted instead.
     */
    public Observable<AppUpdateEntity> getUpdateApp(Context context) {
        AppUpdateEntity mAppUpdateEntity = new AppUpdateEntity();
        try {
            String packageName = context.getPackageName();
            // The query carries the app's own package name, so the server returns the list for
            // this package.
            String url = "http://webapi.example:81/api/app/getlist?code=" + packageName + "&key=YOUR_API_KEY";
            String res = mHttpUtil.executeVolley("get", url, null);
            // A reply that is not JSON or has no Vers array throws here and ends in the blank
            // result.
            JSONArray vers = new JSONObject(res).getJSONArray("Vers");
            if (vers.length() != 0) {
                for (int i = 0; i < vers.length(); i++) {
                    JSONObject jsonObject = vers.getJSONObject(i);
                    boolean isLink = jsonObject.optBoolean("IsLink");
                    if (!isLink) {
                        mAppUpdateEntity.setVersion(jsonObject.getString("VerNo"));
                        mAppUpdateEntity.setDownloadUrl(jsonObject.getString("LinkAddr"));
                        mAppUpdateEntity.setUpdateDesc(jsonObject.optString("UpdateDesc"));
                        // ForceUpdate is kept as text. handleResult treats only the exact string
                        // "true" as forced.
                        mAppUpdateEntity.setIsMustUpdate(jsonObject.optString("ForceUpdate"));//是否是强制更新
                        return Observable.just(mAppUpdateEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(mAppUpdateEntity);
    }

    /**
     * Returns false when no entity is given or the installed version is already current. It
     * returns true otherwise, including when the remote version's digits parse to 0, e.g. "0.0",
     * in which case nothing is compared.
     */
    public static boolean handleResult(final Context context, final AppUpdateEntity updateDetails) throws PackageManager.NameNotFoundException {
        if (updateDetails != null) {
            // Non-digit characters are stripped before parsing, so "V2.0.1" gives 201. This number
            // is only stored and logged; the decision below compares the full strings.
            int updateVersion = Integer.valueOf(Pattern.compile("[^0-9]").matcher(updateDetails.getVersion()).replaceAll(""));
            String mUpdateUrl = updateDetails.getDownloadUrl();
            // A zero version skips saving, comparing and the dialog, yet the method still returns
            // true.
            if (updateVersion != 0) {
                //保存网络版本
                SPUtils.putInt(context, "web_update_version", updateVersion);
                int mVersion = 0;
                // getPackageInfo declares the NameNotFoundException that this method passes on to
                // its caller.
                String mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // mVersion is only used in the log line below.
                mVersion = Integer.valueOf(Pattern.compile("[^0-9]").matcher(mVersionName).replaceAll(""));
                LogUtil.e("版本检测", "当前版本:" + mVersion + ",最新版本:" + updateVersion);
                // Only a negative result from compareVersion(installed, remote) opens the dialog.
                // Zero or positive takes the already-latest branch.
                if (ComponentUpdate.compareVersion(mVersionName, updateDetails.getVersion()) < 0) {//找到新版本
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
                    mAlertDialog.setTitle(context.getResources().getString(R.string.has_update));
                    // The message is set only when the description is non-null, non-empty and not
                    // the literal text "null". Otherwise the dialog shows just a title and
                    // buttons.
                    if (updateDetails.getUpdateDesc() != null && !updateDetails.getUpdateDesc().equals("null") && !updateDetails.getUpdateDesc().equals("")) {
                        mAlertDialog.setMessage(updateDetails.getUpdateDesc());
                    }
                    // This stays null for optional updates, so Cancel only dismisses the dialog.
                    // For forced updates it is replaced by a listener that exits.
                    DialogInterface.OnClickListener onClickListener = null;
                    if (updateDetails.getIsMustUpdate() != null && updateDetails.getIsMustUpdate().equals("true")) {
                        // A forced-update dialog can't be dismissed by Back or by touching
                        // outside, which leaves the two buttons as the only ways out.
                        mAlertDialog.setCancelable(false);
                        onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                exitApp(context);
                            }
                        };
                    }
                    mAlertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), onClickListener).setPositiveButton(context.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Hands the download link to whichever app handles
                                    // ACTION_VIEW. Nothing is downloaded here.
                                    Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(mUpdateUrl);
                                    viewWebIntent.setData(uri);
                                    context.startActivity(viewWebIntent);
                                    if (updateDetails.getIsMustUpdate() != null && updateDetails.getIsMustUpdate().equals("true")) {
                                        exitApp(context);
                                    }
                                }
                            }).show();
                    //找到新版本之后不需要检测时间
                } else {//已经是最新版本
                    // Only this branch records a check time. When a new version is found, the
                    // stored time is left unchanged.
                    SPUtils.putLong(context, "checkUpdateTime", System.currentTimeMillis());
                    return false;
                }
            }
            // Reached after the dialog is shown or when the remote version parses to 0.
            return true;
        }
        return false;
    }

    /**
     * Starts MainActivity with the extra exitApp set to true. What happens next is up to that
     * activity.
     */
    private static void exitApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("exitApp", true);
        context.startActivity(intent);
    }
}
