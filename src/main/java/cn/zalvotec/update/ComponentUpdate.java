/*
 * Answers one component action by asking the server for this app's version list on an io thread.
 * Back on the main thread it compares the first non-link entry with the installed version name.
 * The call result is sent as success at once, so callers never learn the outcome. It shows only as
 * UpdateActivity opening, a toast, or the stored flag. Automatic checks stay silent on failure and
 * when the app is up to date.
 */
package cn.zalvotec.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.zalvotec.base.bean.VersBean;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.update.ui.UpdateActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 检查更新：向服务器查询本应用的最新版本，比已安装的版本新时打开 UpdateActivity；
 * 手动检查（无 update_key_auto_check）时提示已是最新版本。结果保存在 SP app_update（关于页的红点）
 */
public class ComponentUpdate implements IComponent {

    /**
     * Gson fills this holder, so the field name must match the JSON key exactly.
     */
    private static class VersList {
        List<VersBean> Vers;
    }

    @Override
    public String getName() {
        return "component_update";
    }

    @Override
    public boolean onCall(CC cc) {
        // Any other action name gets an error result and no network request.
        if (!"update_check_and_update".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unsupported action: " + cc.getActionName()));
            return false;
        }
        final Context context = cc.getContext();
        // A missing parameter means a manual check, which shows toasts.
        final boolean autoCheck = cc.getParamItem("update_key_auto_check", false);
        StringRequest request = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/app/getlist";
            }
        };
        request.addParams("code", context.getPackageName());
        request.addParams("key", "YOUR_API_KEY");
        request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        onVersions(context, body, autoCheck);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("检查更新失败：" + throwable);
                        if (!autoCheck) {
                            ToastHelper.showToast(context.getString(R.string.update_check_fail));
                        }
                    }
                });
        // 检查在后台进行，调用方不必等待
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false goes with the result having already been sent above, not later from the callback.
        return false;
    }

    /**
     * Entries are taken in server order, and the first with IsLink false counts as newest. A body
     * of JSON null, a missing Vers or only link entries leave newest null, which means no update.
     * An exception thrown here, such as NameNotFoundException, ends up in the error consumer in
     * RxJava 2, so a manual check shows the failure toast.
     */
    private void onVersions(Context context, String body, boolean autoCheck) throws PackageManager.NameNotFoundException {
        VersBean newest = null;
        VersList list = new Gson().fromJson(body, VersList.class);
        if (list != null && list.Vers != null) {
            for (VersBean bean : list.Vers) {
                if (!bean.IsLink) {
                    newest = bean;
                    break;
                }
            }
        }
        String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A null versionName becomes "null", which compareVersion strips to an empty segment worth
        // 0, so any positive VerNo counts as newer.
        boolean hasUpdate = newest != null && compareVersion(newest.VerNo, String.valueOf(current)) > 0;
        // The flag is rewritten on every successful check, so a later check that finds nothing new
        // clears it.
        SPUtil.putBoolean("app_update", hasUpdate);
        if (hasUpdate) {
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("update_bean", newest);
            // Android refuses to start an activity from a non-Activity context without NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (!autoCheck) {
            ToastHelper.showToast(context.getString(R.string.no_update));
        }
    }

    /**
     * 按数字段比较版本号，如 2.1.0 > 2.0.9
     */
    public static int compareVersion(String a, String b) {
        // Leading non-digits are dropped and the rest is split on runs of non-digits. "V2.1.0"
        // against "2.0.9" gives [2,1,0] and [2,0,9], and index 1 decides: 1 > 0 returns 1. Missing
        // segments count as 0, so "2.0" equals "2.0.0". A segment beyond int range throws
        // NumberFormatException.
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
