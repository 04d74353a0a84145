/*
 * Login screen that prefills saved accounts, checks input, starts the login through LoginViewModel
 * and then opens the agent or user main screen by role. Credentials go to UserGlobal before
 * login() is called. The view model's saved-account list feeds both PopupAccountList and
 * mAccountPasswordList, and item and delete clicks index into them by position. A scan code
 * returned by the camera_capture action can fill the account field, the trial link logs in with
 * fixed credentials, and the visibility checkbox switches the password's input type.
 */
package cn.zalvotec.user.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.viewmodel.LoginViewModel;
import cn.zalvotec.user.widget.PopupAccountList;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, PopupAccountList.OnPopItemClickListener {
    private EditText mAccountView, mPasswordView;
    /**
     * Kept in the same order as the data given to mAccountList, so a popup position indexes both
     * lists.
     */
    private List<UserBean> mAccountPasswordList = new ArrayList<>();
    private PopupAccountList mAccountList;
    private LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initLogoWidthHeight();
        initView();
        addListener(R.id.rootview, R.id.sign_in_button, R.id.iv_pop, R.id.cb_password_visible, R.id.tv_i_try_to_use, R.id.tv_saomiao_erweima);
        subscribeUI();
    }

    private void initView() {
        mAccountView = (EditText) findViewById(R.id.et_account);
        mPasswordView = (EditText) findViewById(R.id.password);
        mAccountList = new PopupAccountList(this, this);
        // Delete requests from the popup arrive in onPopItemClick.
        mAccountList.setOnPopItemClickListener(this);
        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the account, including setText from a saved entry or a scan, clears
                // the password. Code that fills both fields therefore sets the account first and
                // the password after.
                mPasswordView.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void subscribeUI() {
        mLoginViewModel = ViewModelProviders.of(this, new LoginViewModel.Factory(
                new UserRepository(getApplicationContext()))).get(LoginViewModel.class);
        mLoginViewModel.loginResult().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User user) {
                // A null or failed result shows the generic login_error string, not user.Msg.
                if (user == null || !user.IsSuccess) {
                    ToastHelper.showToast(getString(R.string.login_error));
                } else {
                    LogUtil.e("登录成功，跳转主页");
                    // Calling equalsIgnoreCase on the literal tolerates a null Role. Only "agent",
                    // in any case, opens the agent main screen; any other role opens the user main
                    // screen.
                    if ("agent".equalsIgnoreCase(user.ExtraData.Role)) {
                        CC.obtainBuilder("component_app").setActionName("app_open_agent_main").build().call();
                    } else {
                        CC.obtainBuilder("component_app").setActionName("app_open_user_main").build().call();
                    }
                    finish();
                }
            }
        });
        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mLoginViewModel.getUserList().observe(this, new Observer<List<UserBean>>() {
            @Override
            public void onChanged(@Nullable List<UserBean> userBeans) {
                // Cleared first so an empty result leaves no stale entries. Reversing puts the
                // last row the query returned at position 0, and that entry prefills both fields.
                mAccountPasswordList.clear();
                if (userBeans != null && userBeans.size() > 0) {
                    Collections.reverse(userBeans);
                    mAccountList.setData(userBeans);
                    mAccountPasswordList.addAll(userBeans);
                    UserBean accountBean = userBeans.get(0);
                    mAccountView.setText(accountBean.account);
                    mPasswordView.setText(accountBean.password);
                }
            }
        });
    }

    @Override
    public void addListener(@IdRes int... id) {
        // Lets onCreate pass cb_password_visible among the click ids. That one id is wired to
        // onCheckedChanged and gets no click listener, while every other id gets this activity as
        // its click listener.
        for (int vId : id) {
            if (vId == R.id.cb_password_visible) {
                ((CheckBox)findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(this);
                continue;
            }
            findViewById(vId).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rootview) {
            closeKeyboard();
        } else if (id == R.id.sign_in_button) {
            String account = String.valueOf(mAccountView.getText());
            if (account.isEmpty()) {
                ToastHelper.showToast("用户名不能为空");
                return;
            }
            String password = String.valueOf(mPasswordView.getText());
            if (password.isEmpty()) {
                ToastHelper.showToast("密码不能为空");
                return;
            }
            UserGlobal.account = account;
            UserGlobal.password = password;
            mLoginViewModel.login();
        } else if (id == R.id.iv_pop) {
            closeKeyboard();
            mAccountList.showPopup(mAccountView);
        } else if (id == R.id.tv_i_try_to_use) {
            //试用账号
            UserGlobal.account = "electrombiletest";
            UserGlobal.password = "<TRIAL_PASSWORD>";
            // The trial credentials take the same login path as typed ones, including the
            // role-based navigation.
            mLoginViewModel.login();
        } else if (id == R.id.tv_saomiao_erweima) {
            CC.obtainBuilder("component_camera")
                    .cancelOnDestroyWith(this)
                    .setActionName("camera_capture")
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()){
                                Object vid = result.getDataItem("camera_key_scan_code_value");
                                if (vid!=null){
                                    // A returned code replaces the account and clears the
                                    // password. A failed result or a missing value leaves the
                                    // fields unchanged.
                                    String scanCode = vid.toString();
                                    mAccountView.setText(scanCode);
                                    mPasswordView.setText("");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // In both branches the cursor is placed at the end of the text after the input type
        // switches.
        if (b) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Reads only the size of login_bg (inJustDecodeBounds) and sets the logo's height to that
     * image scaled to the screen width, keeping its aspect ratio. For example, a 720x400 image on
     * a 1080-pixel-wide screen gives ratio 1.5 and h 600.0. The int cast truncates and one pixel
     * is added, so the height becomes 601.
     */
    private void initLogoWidthHeight() {
        final ImageView iv = (ImageView) findViewById(R.id.logo_qtus);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.login_bg, options);
        int width = options.outWidth;
        int height = options.outHeight;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float screenWidth = display.getWidth();
        // screenWidth is a float, so this is float division and the fraction is kept.
        float ratio = screenWidth / width;
        float h = ratio * height;

        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.height = ((int) h) + 1;
        iv.setLayoutParams(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i must match the popup's order. The password is set after the account because
        // the account watcher clears it.
        mAccountView.setText(mAccountPasswordList.get(i).account);
        mPasswordView.setText(mAccountPasswordList.get(i).password);
        mPasswordView.requestFocus();
        // Puts the cursor at the end of the filled password.
        mPasswordView.setSelection(mPasswordView.getText().toString().length());
        mAccountList.dismiss();
    }

    @Override
    public void onPopItemClick(int pos) {
        // Both fields are cleared whichever entry was deleted. Clearing the account also fires the
        // watcher, which clears the password.
        mLoginViewModel.deleteUser(mAccountPasswordList.get(pos));
        mAccountView.setText("");
        mPasswordView.setText("");
    }


}
