/*
 * Screen for logging in with another account, started with a callId extra. The confirm button
 * checks that both fields are non-empty, stores them in UserGlobal and calls
 * LoginViewModel.login(). The view model's loading flag shows or hides the dialog. Its login
 * result either shows the returned message or marks success and closes the screen. onDestroy
 * passes CCResult.success() or CCResult.error("loginFail") with mCallId to CC.sendCCResult,
 * choosing by whether a successful result arrived.
 */
package cn.zalvotec.user.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.viewmodel.LoginViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class AddAccountAtivity extends BaseActivity {

    private EditText mAccountView;
    private EditText mPasswordView;
    private LoginViewModel mLoginViewModel;
    /**
     * Taken from the intent's callId extra and used only in onDestroy.
     */
    private String mCallId;
    /**
     * Set only by a successful login result, so it stays false when the screen is closed any other
     * way.
     */
    private boolean loginResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        mCallId = getIntent().getStringExtra("callId");
        initView();
        addListener(R.id.tv_clean_msg,R.id.btn_confirm);
        subscribeUI();
    }

    private void initView() {
        // The back control is hidden, and tv_clean_msg is shown instead; onClick treats it as
        // cancel and finishes.
        findViewById(R.id.rl_return).setVisibility(View.GONE);
        findViewById(R.id.tv_clean_msg).setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.add_account));
        mAccountView = (EditText) findViewById(R.id.et_add_account);
        mPasswordView = (EditText) findViewById(R.id.et_add_psw);
        CheckBox cb_password_visible = (CheckBox)findViewById(R.id.cb_password_visible);
        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is placed back at the end of the
                // password.
                Editable etable = mPasswordView.getText();
                Selection.setSelection(etable, etable.length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_clean_msg) {
            finish();
        } else if (id == R.id.btn_confirm) {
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
            // login() takes no arguments, so the credentials are handed over through UserGlobal
            // first.
            UserGlobal.account = account;
            UserGlobal.password = password;
            mLoginViewModel.login();
        }
    }


    private void subscribeUI() {
        mLoginViewModel = ViewModelProviders.of(this, new LoginViewModel.Factory(
                new UserRepository(this))).get(LoginViewModel.class);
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
        mLoginViewModel.loginResult().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User user) {
                if (!user.IsSuccess) {
                    ToastHelper.showToast(user.Msg);
                } else {
                    // Must be set before finish(), because onDestroy reads it to choose the
                    // result.
                    loginResult = true;
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the screen ends, whether by the cancel link, back or a successful login.
        // The result sent for mCallId therefore depends only on loginResult.
        CC.sendCCResult(mCallId, loginResult?CCResult.success():CCResult.error("loginFail"));
    }
}
