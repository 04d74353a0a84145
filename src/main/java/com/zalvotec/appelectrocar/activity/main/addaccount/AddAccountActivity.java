/*
 * Offers a login form for adding another account and reports the outcome to the map screen. The
 * login button checks for non-empty input, shows a loading dialog and calls LoginViewModel.login.
 * mLoginObserver then sets the static MoreDeviceLocationActivity.isDoRefreshMap flag: true only
 * after a successful login, and false on failure or cancel. On success it stores a login marker,
 * opens MoreDeviceLocationActivity and finishes. A device-list observer saves the first returned
 * device as the selected one. Each onResume checks the clipboard for a 15-digit text that is not
 * already typed or remembered. If it finds one, it offers that text in a popup below the account
 * field, and tapping the popup fills the field.
 */
package com.zalvotec.appelectrocar.activity.main.addaccount;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.User;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;
import com.zalvotec.appelectrocar.viewmodel.LoginViewModel;

import java.util.ArrayList;

import xyz.norbenex.arch.ModuleResult;

public class AddAccountActivity extends PermissionActivity {

    private EditText et_account;
    private EditText et_psw;
    private RelativeLayout rl_password_visible;
    private CheckBox cb_password_visible;
    private Button btn_login;

    private LoadingDialog dialog;

    private LoginViewModel mLoginViewModel;
    private DeviceViewModel mDeviceViewModel;

    private TextView tv_cacel;
    private ArrayList<User> mAccountPasswordList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        initView();
        initListener();
        initModel();
    }

    private void initView() {
        // The header return button is hidden, and a "cancel" text in the header is used instead.
        findViewById(R.id.rl_return).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_account);
        tv_cacel = (TextView) findViewById(R.id.tv_clear_msg);
        tv_cacel.setVisibility(View.VISIBLE);
        tv_cacel.setText(R.string.playback_cancel);
        et_account = (EditText) findViewById(R.id.et_account);
        et_psw = (EditText) findViewById(R.id.et_psw);
        rl_password_visible = (RelativeLayout) findViewById(R.id.rl_password_visible);
        cb_password_visible = (CheckBox) findViewById(R.id.cb_password_visible);

        btn_login = (Button) findViewById(R.id.btn_login);
    }

    private void initListener() {
        tv_cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through cancel clears the flag so the map screen does not refresh for
                // this screen.
                MoreDeviceLocationActivity.isDoRefreshMap = false;
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = et_account.getText().toString().trim();
                String psw = et_psw.getText().toString().trim();
                // Both values are trimmed first, so whitespace-only input counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
                    MyToast.makeText(getS(R.string.add_account_account_or_psw_not_null));
                    return;
                }
                // The dialog is built once and reused; the observers dismiss it when a result
                // arrives.
                if (dialog == null) {
                    dialog = new LoadingDialog(AddAccountActivity.this);
                }
                dialog.show();
                mLoginViewModel.login(account, psw);
            }
        });
        rl_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the checkbox, which triggers the input-type
                // switch in the listener below.
                cb_password_visible.setChecked(!cb_password_visible.isChecked());
            }
        });
        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the cursor, so after each switch the
                    // selection is put back at the end of the password.
                    et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_psw.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_psw.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
    }


    private void initModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.loginResult.observe(this, mLoginObserver);

        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            // The result object is assumed non-null; a null data field is handled as a failure,
            // with no toast.
            OrderResult entity = result.data;
            if (entity != null) {
                if (entity.isIsSuccess()) {
                    //切换刷新数据
                    MoreDeviceLocationActivity.isDoRefreshMap = true;
                    //登录标记
                    SPUtils.putString(MyApplication.context, "TER_NAME", "1");

                    // The map screen is opened before this activity finishes, and the dialog is
                    // dismissed so it does not outlive the window.
                    Intent intent = new Intent(AddAccountActivity.this, MoreDeviceLocationActivity.class);
                    startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();


                } else {
                    //登陆失败

                    MoreDeviceLocationActivity.isDoRefreshMap = false;
                    // The server's message is shown as is, and the form stays open for another
                    // attempt.
                    MyToast.makeText(entity.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } else {
                MoreDeviceLocationActivity.isDoRefreshMap = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> result) {
            // The result object is assumed non-null, as in the login observer.
            ArrayList<Device> list = result.data;
            // The first device in the list becomes the selected one; a null or empty list clears
            // the selection and shows a "no device" toast.
            if (list != null && list.size() > 0) {
                mDeviceViewModel.saveSelectedDevice(list.get(0));
            } else {
                mDeviceViewModel.saveSelectedDevice(null);
                String msg = getS(R.string.account_no_device);
                MyToast.makeText(msg);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The activity finishes after either branch.
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is checked on every resume, so copying a value in another app and
        // returning triggers the popup.
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (myClipboard.hasPrimaryClip()) {
            ClipData abc = myClipboard.getPrimaryClip();
            // Only the first item of the primary clip is examined.
            ClipData.Item item = abc.getItemAt(0);
            // Non-text clips (e.g. URIs) have no text
            CharSequence clipText = item.getText();
            final String text = clipText == null ? "" : clipText.toString();
            // String.matches requires the whole text to match, so the text must be exactly 15
            // digits; for example 14 digits, or 15 digits with a space, are ignored.
            String telRegex = "\\d{15}";
            boolean matches = text.matches(telRegex);
            // No popup appears when the account field already holds the same text.
            if (matches && !text.equals(et_account.getText().toString())) {
                boolean isAccountExist = false;
                if (mAccountPasswordList == null) {
                    // The remembered accounts are loaded on the first qualifying resume and cached
                    // for later ones.
                    mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
                }

                for (User user : mAccountPasswordList) {
                    // Accounts are compared case-insensitively; any remembered match suppresses
                    // the popup.
                    if (user.getAccount().equalsIgnoreCase(text)) {
                        isAccountExist = true;
                    }
                }
                if (!isAccountExist) {
                    TextView tv = new TextView(this);
                    tv.setBackgroundResource(R.drawable.tip_bg);
                    tv.setText(getString(R.string.maybe_add_device) + text);
                    tv.setMaxLines(1);
                    tv.setGravity(Gravity.CENTER);
                    // The popup is not focusable, so the account field and keyboard keep focus
                    // while it shows.
                    final PopupWindow mPopWindow = new PopupWindow(tv,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    mPopWindow.setOutsideTouchable(true);
                    // Setting a background drawable together with outside-touchable lets a tap
                    // outside the popup dismiss it.
                    mPopWindow.setBackgroundDrawable(new ColorDrawable());

                    // The 400 ms delay gives et_account time to be attached and laid out before
                    // the popup is anchored to it.
                    et_account.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.showAsDropDown(et_account);
                        }
                    }, 400);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the popup copies the clipboard text into the field, puts the
                            // cursor at the end and closes the popup.
                            et_account.setText(text);
                            et_account.setSelection(text.length());
                            mPopWindow.dismiss();
                        }
                    });
                    //设置10s后自动消失
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopWindow != null && mPopWindow.isShowing()) {
                                mPopWindow.dismiss();
                            }
                        }
                    }, 10 * 1000);
                }
            }
        }
        // Focus returns to the account field on every resume, whether or not a popup was offered.
        et_account.requestFocus();
    }
}
