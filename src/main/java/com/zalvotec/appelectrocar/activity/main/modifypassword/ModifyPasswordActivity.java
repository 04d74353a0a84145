/*
 * Lets a logged-in user change their password. Input is checked locally first, then handed to a
 * ModifyPswViewModel, whose postModifyPswResult LiveData is watched by an observer bound to this
 * activity's lifecycle. initView must run before initListen, because the listeners are attached to
 * views that initView looks up. A loading dialog is shown when a request is sent and dismissed
 * when a result arrives. On success the account is logged out and the screen closes; otherwise any
 * server message is shown as a toast.
 */
package com.zalvotec.appelectrocar.activity.main.modifypassword;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.module.user.UserModuleImpl;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.ModifyPswViewModel;

import io.reactivex.annotations.NonNull;

import java.util.regex.Pattern;

import xyz.norbenex.arch.ModuleResult;

public class ModifyPasswordActivity extends PermissionActivity {

    private EditText et_original_psw, et_new_psw;
    private RelativeLayout rl_password_visible;
    private CheckBox cb_password_visible;
    private Button btn_confirm;
    private ModifyPswViewModel mModifyPswViewModel;
    /**
     * Created lazily on the first valid confirm and reused for every later request.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        initListen();
        initModel();
    }

    private void initModel() {
        mModifyPswViewModel = ViewModelProviders.of(this).get(ModifyPswViewModel.class);
        mModifyPswViewModel.postModifyPswResult.observe(this, mModifyPswObserve);
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getS(R.string.change_password_text));
        et_original_psw = (EditText) findViewById(R.id.et_original_psw);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        rl_password_visible = (RelativeLayout) findViewById(R.id.rl_password_visible);
        cb_password_visible = (CheckBox) findViewById(R.id.cb_password_visible);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // For this one fixed account name the confirm button is hidden, so that account cannot
        // submit a change from this screen.
        if(MyApplication.userName !=null && "electrombiletest".equals(MyApplication.userName)){
            btn_confirm.setVisibility(View.GONE);
        }
    }

    private void initListen(){
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String original_psw = et_original_psw.getText().toString();
                String new_psw = et_new_psw.getText().toString();
                // judgeInlocal shows its own toast on failure. Only input that passes every check
                // shows the dialog and posts the request.
                if (judgeInlocal(original_psw, new_psw)){
                    if (dialog==null) dialog=new LoadingDialog(ModifyPasswordActivity.this);
                    dialog.show();
                    mModifyPswViewModel.postModifyPsw(original_psw, new_psw);
                }
            }
        });

        rl_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding layout flips the checkbox, which fires the change
                // listener below.
                cb_password_visible.setChecked(!cb_password_visible.isChecked());
            }
        });

        // Only the new-password field switches between masked and plain text; the
        // original-password field always stays as laid out.
        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选择状态 显示明文--设置为可见的密码
                    et_new_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_new_psw.getText();
                    // Puts the cursor back at the end of the text after the input type is
                    // switched.
                    Selection.setSelection(etable, etable.length());
                } else {//默认状态显示密码--设置文本 要一起写才能起作用  InputType.TYPE_CLASS_TEXT与InputType.TYPE_TEXT_VARIATION_PASSWORD
                    et_new_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_new_psw.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

    }

    /**
     * Receives each result posted by the view model. A result whose data is null skips all
     * handling and only closes the dialog.
     */
    private Observer<ModuleResult<HttpResult>> mModifyPswObserve = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@NonNull ModuleResult<HttpResult> result) {
            HttpResult hr=result.data;
            if (hr!=null) {
                try {
                    // On success the user is told to log in again, the stored account is cleared
                    // through exitAccount, and the activity finishes.
                    if (hr.getIsSuccess()){//修改密码成功，退出登录
                        MyToast.makeText(getS(R.string.prelogin));
                        UserModuleImpl.exitAccount(ModifyPasswordActivity.this);
                        finish();
                    }else if (!TextUtils.isEmpty(hr.getMsg())){
                        MyToast.makeText(hr.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog!=null) dialog.dismiss();
                }
            }
            // Reached for every result, whether it succeeded, failed or had no data, so the dialog
            // never stays open after a reply.
            if (dialog!=null) dialog.dismiss();
        }
    };

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast. The
     * old password must equal MyApplication.passWord. The new one must be non-empty, 6 to 32
     * characters long inclusive, different from the old one, and made only of ASCII letters,
     * digits and underscores.
     */
    protected boolean judgeInlocal(String original_psw, String password) {
        String pattern = "^[a-zA-Z0-9_]+$";
        boolean isMatch = Pattern.matches(pattern, password);
        //验证原密码
        if (!original_psw.equals(MyApplication.passWord)) {
            MyToast.makeText(getResources().getString(R.string.falsepassword));
            // Only the old-password field is cleared; whatever was typed as the new password is
            // kept.
            et_original_psw.setText("");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            MyToast.makeText(getResources().getString(R.string.modify_psw_psw_not_null));
            return false;
        } else if (password.length() < 6 || password.length() > 32) {
            MyToast.makeText(getResources().getString(R.string.lengthno));
            return false;
        } else if (password.equals(original_psw)) {
            MyToast.makeText(getResources().getString(R.string.modify_psw_psw_not_equal));
            return false;
        } else if (!isMatch) {
            MyToast.makeText(getResources().getString(R.string.modify_psw_psw_match_regex));
            return false;
        }
        return true;

    }

}
