/*
 * Lets the user change their password from an old-password field and a new-password field. On
 * confirm, judgeInlocal checks both values against UserGlobal.password and local format rules, and
 * only then asks ModifyPswViewModel to submit the new password. The observed result either stores
 * the new password in UserGlobal and closes the screen, or shows the server message and stays. The
 * view model's loading LiveData drives the inherited loading dialog. onDestroy always reports a CC
 * result to the caller named by the "call_id" extra, and it reports success only when the change
 * went through.
 */
package cn.zalvotec.user.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.viewmodel.ModifyPswViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPSWActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText mEtOldPsw;
    private EditText mEtnewPsw;
    private ModifyPswViewModel mModifyPswViewModel;
    /**
     * Set to true only in the success branch of the modifyPsw observer; onDestroy reads it to pick
     * the CC result, so leaving by any other route reports an error.
     */
    private boolean mModifySuccess = false;
    /**
     * Taken from the launching intent and can be null when no CC caller supplied it; onDestroy
     * sends the result to it.
     */
    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        callId = getIntent().getStringExtra("call_id");
        initView();
        // addListener gives the checkbox a checked-change listener and the confirm and return
        // views click listeners, all handled by this activity.
        addListener(R.id.cb_password_visible, R.id.btn_confirm,R.id.rl_return);
        // This must run before any click is handled, because onClick uses mModifyPswViewModel,
        // which is first assigned here.
        subscribe();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.change_password_text);
        mEtOldPsw = findViewById(R.id.et_original_psw);
        mEtnewPsw = findViewById(R.id.et_new_psw);
    }

    private void subscribe() {
        // A factory is needed because ModifyPswViewModel takes a repository argument;
        // ViewModelProviders keeps one instance per activity scope.
        mModifyPswViewModel = ViewModelProviders.of(this, new ModifyPswViewModel.Factory(new UserRepository(getApplicationContext()))).get(ModifyPswViewModel.class);
        mModifyPswViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void addListener(@IdRes int... ids) {
        for (int id : ids) {
            // The visibility checkbox reacts to state changes rather than clicks, so it is routed
            // to onCheckedChanged.
            if (id == R.id.cb_password_visible) {
                CheckBox cbPsw = findViewById(R.id.cb_password_visible);
                cbPsw.setOnCheckedChangeListener(this);
            } else {
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            // Closing here leaves mModifySuccess false, so onDestroy reports an error to the
            // caller.
            finish();
        } else if (id == R.id.btn_confirm) {
            String oldPsw = mEtOldPsw.getText().toString();
            final String newPsw = mEtnewPsw.getText().toString();
            // Each failed check has already shown its own toast, so nothing more is needed on
            // rejection.
            if (!judgeInlocal(oldPsw, newPsw)) return;
            // Every confirm click observes the LiveData returned for that request, and the
            // observer is bound to this activity's lifecycle.
            mModifyPswViewModel.modifyPsw(newPsw).observe(this, new Observer<BaseModel>() {
                @Override
                public void onChanged(@Nullable BaseModel baseModel) {
                    if (baseModel.IsSuccess) {
                        // newPsw is final so the anonymous observer can capture it; updating
                        // UserGlobal makes later judgeInlocal checks and LoginViewModel.login use
                        // the new password.
                        UserGlobal.password = newPsw;
                        mModifySuccess = true;
                        ToastHelper.showToast(getString(R.string.prelogin));
                        // finish leads to onDestroy, which now sends CCResult.success because
                        // mModifySuccess is true.
                        finish();
                    } else {
                        // On failure the screen stays open and shows the message from the server
                        // response.
                        ToastHelper.showToast(baseModel.Msg);
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean b) {
        // Toggle new password visibility and keep the cursor at the end
        if (b) {
            // Only the new-password field is toggled; the old-password field keeps its layout
            // input type.
            mEtnewPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable = mEtnewPsw.getText();
            Selection.setSelection(etable, etable.length());
        } else {
            mEtnewPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable = mEtnewPsw.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * Validates the input locally:
     * 1. the old password is not empty and matches the current one
     * 2. the new password is not empty
     * 3. the new password is 6-32 characters long
     * 4. the new password differs from the old one and contains only letters, digits or underscores
     *
     * @param oldPsw
     * @param newPsw
     * @return
     */
    protected boolean judgeInlocal(String oldPsw, String newPsw) {

        // The regex result is computed first but checked last, so earlier rules decide the
        // message: "abc!" gets the length toast, while "abcdef!" passes the length check and gets
        // the regex toast.
        Pattern p = Pattern
                .compile("^[a-zA-Z0-9_]+$");
        Matcher m = p.matcher(newPsw);
        boolean b = m.matches();

        if (oldPsw.isEmpty()) {
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_null));
            return false;
        }

        // The old password is compared with the in-memory UserGlobal.password, and a mismatch also
        // clears the field for re-entry.
        if (!oldPsw.equals(UserGlobal.password)) {
            ToastHelper.showToast(getString(R.string.falsepassword));
            mEtOldPsw.setText("");
            return false;
        }


        if (TextUtils.isEmpty(newPsw)) {
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_null));
            return false;
        }
        // Both bounds are inclusive, so lengths 6 and 32 pass while 5 and 33 fail.
        if (newPsw.length() < 6 || newPsw.length() > 32) {
            ToastHelper.showToast(getString(R.string.lengthno));
            return false;
        }
        // Because oldPsw already equals UserGlobal.password at this point, this rejects reusing
        // the current password.
        if (newPsw.equals(oldPsw)) {
            ToastHelper.showToast(getString(R.string.modify_psw_psw_not_equal));
            return false;
        }
        if (!b) {
            ToastHelper.showToast(getString(R.string.modify_psw_psw_match_regex));
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // An error result is sent when there is no callId or the change did not succeed, for
        // example when the user taps return; the result goes out before super.onDestroy.
        CCResult result = callId == null || !mModifySuccess ? CCResult.error("") : CCResult.success();
        CC.sendCCResult(callId, result);
        super.onDestroy();
    }
}
