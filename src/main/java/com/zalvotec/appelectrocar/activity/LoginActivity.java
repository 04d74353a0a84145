/*
 * Login screen that takes an account and password, checks them and passes them to LoginViewModel,
 * whose LiveData result opens MoreDeviceLocationActivity on success. onCreate runs its steps in a
 * fixed order: views are looked up before listeners attach to them, and both view models are
 * obtained before initData reads remembered credentials and the account history from them. The
 * history list and a parallel list of its account names back a drop-down PopupWindow whose rows
 * fill the form or delete an entry. An account can also come from a QR scan result or, in
 * onResume, from a 15-digit clipboard value. When the view model reports auto-login, the form is
 * skipped.
 */
package com.zalvotec.appelectrocar.activity;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.base.MyBaseAdapter;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.User;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.ScreenUtil;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;
import com.zalvotec.appelectrocar.viewmodel.LoginViewModel;
import com.zalvotec.zxing.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;

import xyz.norbenex.arch.ModuleResult;

/**
 * A login screen that offers login via account/password.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText mAccountView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private Button mSignInButton;
    private RelativeLayout rl_password_visible;
    private CheckBox cb_password_visible;
    private LinearLayout tvSaomiaoErweima;
    private TextView tv_i_try_to_use;
    private TextView tv_tip_for_imei;
    private ImageView iv_pop;
    /**
     * Created in initView and dismissed by showProgress(false) or by the finish override, so it
     * never outlives the screen.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Starts empty so onResume can iterate it safely, then is replaced in populateAutoComplete by
     * the stored history, newest first; indexes here match mAccountList and the popup rows.
     */
    private ArrayList<User> mAccountPasswordList = new ArrayList<>();
    /**
     * Account names only, kept index-aligned with mAccountPasswordList; the same list object is
     * the PopAdapter's data, so a row delete removes from it directly.
     */
    private ArrayList<String> mAccountList;
    private LoginViewModel mLoginViewModel;
    /**
     * Created lazily on the first showPopup and then reused, so its size is fixed by the history
     * length at that moment.
     */
    private PopupWindow mPopWindow;
    private ListView mPopLV;
    /**
     * Reused across showPopup calls and refilled from the display each time.
     */
    private DisplayMetrics displayMetrics;

    /**
     * The init calls depend on each other: listeners need the views from initView, and initData
     * calls mLoginViewModel, so initModel must run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initLogoWidthHeight();
        initView();
        initListener();
        initModel();
        initData();
    }

    /**
     * Sizes the logo view so that login_bg, stretched to the full screen width, keeps its aspect
     * ratio.
     */
    private void initLogoWidthHeight() {
        final ImageView iv_logo_qtus = findViewById(R.id.logo_qtus);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the image dimensions into opt; no bitmap is allocated.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.login_bg, opt);
        final int iconWidth = opt.outWidth;
        final int iconHeight = opt.outHeight;

        // Posted to the message queue instead of run inline, so the layout params are changed
        // after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {// 按屏幕宽度等比例设置logo高度
                try {
                    final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    final float scWidth = wm.getDefaultDisplay().getWidth();
                    // Example: a 1080 px wide screen and a 720x480 image give 1080/720*480 = 720,
                    // and the +1 below makes the height 721 px, which offsets the truncation of
                    // the int cast.
                    final float result = (scWidth / iconWidth) * iconHeight;

                    final ViewGroup.LayoutParams params = iv_logo_qtus.getLayoutParams();
                    params.height = (int) result+1;
                    iv_logo_qtus.setLayoutParams(params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    private void initView() {
        // Set up the login form.
        mAccountView = findViewById(R.id.et_account);
        mPasswordView = findViewById(R.id.password);
        tv_tip_for_imei = findViewById(R.id.tv_tip_for_imei);
        mSignInButton = findViewById(R.id.sign_in_button);
        rl_password_visible = findViewById(R.id.rl_password_visible);
        cb_password_visible = findViewById(R.id.cb_password_visible);
        tvSaomiaoErweima = findViewById(R.id.ll_scan);
        tv_i_try_to_use = findViewById(R.id.tv_i_try_to_use);
        mLoginFormView = findViewById(R.id.login_form);
        mLoadingDialog = new LoadingDialog(this);
        iv_pop = findViewById(R.id.iv_pop);
    }

    private void initListener() {
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's done action or the custom login action submits the form;
                // returning true marks the action as handled.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    // Most interactions call hideTipForIMEI so that the clipboard hint from
                    // onResume disappears once the user starts working with the form.
                    hideTipForIMEI();
                    return true;
                }
                return false;
            }
        });
        // Tapping the background closes the soft keyboard.
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                hideTipForIMEI();
            }
        });
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
                hideTipForIMEI();
            }
        });
        mAccountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideTipForIMEI();
            }
        });

        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When the keyboard is up, it is hidden first, and the popup is toggled 300 ms
                    // later so it is positioned against the layout without the keyboard.
                    if (inputMethodManager.isActive()) {//有输入法就先消键盘
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        //延时后再切换弹窗
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same toggle as the branch below: a showing popup is closed,
                                // otherwise showPopup opens it (or does nothing if there is no
                                // history).
                                if (mPopWindow != null && mPopWindow.isShowing()) {
                                    mPopWindow.dismiss();
                                } else {
                                    showPopup();
                                }
                            }
                        }, 300);
                    } else {//无输入法不用消键盘
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                        } else {
                            showPopup();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                hideTipForIMEI();
            }
        });

        rl_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the checkbox; the input-type change happens in the checkbox listener
                // below, so tapping the row and tapping the box behave the same.
                cb_password_visible.setChecked(!cb_password_visible.isChecked());
                hideTipForIMEI();
            }
        });
        cb_password_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type moves the cursor, so the selection is reset to the
                    // end of the text in both branches.
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = mPasswordView.getText();
                    Selection.setSelection(etable, etable.length());
                } else {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = mPasswordView.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        tvSaomiaoErweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
                // Request code 102 is the value onActivityResult checks for the scan result.
                startActivityForResult(intent, 102);
                hideTipForIMEI();
            }
        });

        tv_i_try_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                // Logs in with a fixed built-in account instead of the form fields; the outcome
                // arrives through mLoginObserver like a normal login.
                mLoginViewModel.login("electrombiletest", "<demo-password>");
                hideTipForIMEI();
            }
        });
    }

    /**
     * Null check guards calls made before initView has run; hides the hint only when it is
     * showing.
     */
    private void hideTipForIMEI() {
        if (tv_tip_for_imei != null && tv_tip_for_imei.getVisibility() == View.VISIBLE) {
            tv_tip_for_imei.setVisibility(View.GONE);
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so results are delivered only while
     * it is active.
     */
    private void initModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.loginResult.observe(this, mLoginObserver);
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    /**
     * Fills the form in priority order: the remembered account and password first, otherwise the
     * newest history entry.
     */
    private void initData() {
        populateAutoComplete();

        final String accout = mLoginViewModel.getRemeberUserName();
        final String password = mLoginViewModel.getRemeberPassword();
        if (!TextUtils.isEmpty(accout)) {
            mAccountView.setText(accout);
            // Focus moves to the password field because the account is already filled.
            mPasswordView.requestFocus();
            if (!TextUtils.isEmpty(password)) {
                mPasswordView.setText(password);
                mPasswordView.setSelection(mPasswordView.getText().toString().length());
            }
        } else {
            //如果没有保存用户名密码，就初始化为历史的第一个账户
            if (mAccountPasswordList != null && mAccountPasswordList.size() > 0) {
                final String accout1 = mAccountPasswordList.get(0).getAccount();
                final String password1 = mAccountPasswordList.get(0).getPassword();
                mAccountView.setText(accout1);
                mPasswordView.requestFocus();
                mPasswordView.setText(password1);
                mPasswordView.setSelection(mPasswordView.getText().toString().length());
            }
        }
        // Runs after the fields are filled but immediately leaves the screen, so the user does not
        // see the form.
        if (mLoginViewModel.isAutoLogin()) {
            final Intent intent1 = new Intent(this, MoreDeviceLocationActivity.class);
            startActivity(intent1);
            finish();
        }
    }

    /**
     * Builds the history data and the popup list; it must run before the popup is shown or
     * onResume checks the history.
     */
    private void populateAutoComplete() {
        mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
        //最后登录的账户排在最上面
        Collections.reverse(mAccountPasswordList);

        mAccountList = new ArrayList<>();
        for (User user : mAccountPasswordList) {
            mAccountList.add(user.getAccount());
        }

        //初始化历史账户
        initPopupWindow(mAccountList);
    }

    /**
     * Builds only the ListView and its adapter; the PopupWindow itself is created later in
     * showPopup.
     */
    private void initPopupWindow(final ArrayList<String> dataCollection) {
        mPopLV = new ListView(this);
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);
        PopAdapter adapter = new PopAdapter(this, dataCollection);
        mPopLV.setAdapter(adapter);

        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up by position in mAccountPasswordList, which stays aligned with the
                // adapter rows because deletes remove the same index from both lists.
                mAccountView.setText(mAccountPasswordList.get(position).getAccount());
                mPasswordView.requestFocus();
                mPasswordView.setText(mAccountPasswordList.get(position).getPassword());
                mPasswordView.setSelection(mPasswordView.getText().toString().length());
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * show历史账户popupwindow
     *
     */
    private void showPopup() {
        // With no history there is nothing to show, so the arrow does nothing.
        if (mAccountList == null || mAccountList.size() <= 0) {
            return;
        }
        closeKeyboard();// 显示PopupWindow之前把输入法关闭了

        if (mPopWindow == null) {// 创建PopupWindow实例
            //获取屏幕的宽度
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
            }
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // The width leaves a 50 dp margin: on a 1080 px screen at density 3 this is 1080 - 150
            // = 930 px.
            int popWindowWidth = screenWidth - ScreenUtil.dip2px(this, 50.0F);
            // More than four accounts get a fixed 202 dp height so the list scrolls; otherwise the
            // window wraps its rows.
            if (mAccountPasswordList.size() > 4) {
                int popWindowHeight = ScreenUtil.dip2px(this, 202.0F);
                mPopWindow = new PopupWindow(mPopLV, popWindowWidth, popWindowHeight, false);
            } else {
                mPopWindow = new PopupWindow(mPopLV, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            }
        }
        mPopWindow.setOutsideTouchable(false);
        // Focusable lets the popup receive back presses and outside touches while it is shown.
        mPopWindow.setFocusable(true);

        mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle2));

        // Anchored under the account field, shifted 4 px right and 10 px up.
        mPopWindow.showAsDropDown(mAccountView, 4, -10);
        if (mPopWindow != null) {
            mPopWindow.setTouchInterceptor(new View.OnTouchListener() { // 点击框外时消失
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 返回true时touch事件被拦截
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // ACTION_OUTSIDE marks a touch outside the window, which closes it;
                        // returning true consumes that touch.
                        mPopWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mAccountView.setError(null);
        // Errors from a previous attempt are cleared before validation.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String account = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // Password is checked before account, so when both are empty both toasts appear and focus
        // ends on the account field, the last one assigned.
        if (TextUtils.isEmpty(password)) {
            MyToast.makeText(R.string.error_invalid_password);
            focusView = mPasswordView;
            cancel = true;
        }
        // Check for a valid account.
        if (TextUtils.isEmpty(account)) {
            MyToast.makeText(R.string.error_field_required);
            focusView = mAccountView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress dialog and perform the user login attempt.
            showProgress(true);
            // A manual login turns off auto-login before the request is sent; the loading dialog
            // stays up until mLoginObserver hides it or finish dismisses it.
            mLoginViewModel.setIsAutoLogin(false);
            mLoginViewModel.login(mAccountView.getText().toString(), mPasswordView
                    .getText().toString());
        }
    }

    /**
     * Shows or dismisses the loading dialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Both branches do the same show or dismiss.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            getResources().getInteger(android.R.integer.config_shortAnimTime);
            if (show) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }

        } else {
            if (show) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Handles every login result, including the demo login; it reads result.data directly, so a
     * result must carry data.
     */
    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            OrderResult entity = result.data;
            if (entity.isIsSuccess()) {
                // On success the flag value "1" is stored under TER_NAME before navigation; the
                // dialog is dismissed by the finish override.
                SPUtils.putString(MyApplication.context, "TER_NAME", "1");
                Intent intent = new Intent(LoginActivity.this, MoreDeviceLocationActivity.class);
                startActivity(intent);
                finish();
            } else {//登陆失败
                // On failure the server message is shown and the form stays usable.
                MyToast.makeText(entity.getMsg());
                showProgress(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the scan screen with request 102 is handled; the scanned text
        // becomes the account and the password is cleared for new entry.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (requestCode == 102) {
                String result = data.getStringExtra("SCAN_CODE_VALUE");
                mAccountView.setText(result);
                mPasswordView.setText("");
                mPasswordView.setFocusable(true);
                mPasswordView.setFocusableInTouchMode(true);
                mPasswordView.requestFocus();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Checked on each resume, so a value copied in another app is offered when the user
        // returns.
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 剪贴板中是15位数字且不在历史账户中时，提示用IMEI登录
        if (myClipboard.hasPrimaryClip()) {
            ClipData abc = myClipboard.getPrimaryClip();
            ClipData.Item item = abc.getItemAt(0);
            final String text = String.valueOf(item.getText());
            // matches tests the whole string, so only exactly 15 digits qualify: "123456789012345"
            // matches, while "12345678901234" or one with a trailing space does not.
            String telRegex = "\\d{15}";
            boolean matches = text.matches(telRegex);
            if (matches && mAccountPasswordList != null) {
                boolean isAccountExist = false;
                for (User user : mAccountPasswordList) {
                    // Case-insensitive comparison against every history account; any hit
                    // suppresses the hint.
                    if (user.getAccount().equalsIgnoreCase(text)) {
                        isAccountExist = true;
                    }
                }
                if (!isAccountExist) {
                    tv_tip_for_imei.setVisibility(View.VISIBLE);
                    tv_tip_for_imei.setText(getString(R.string.maybe_login_imei) + text);
                    // Tapping the hint puts the clipboard value in the account field, clears the
                    // password and hides the hint.
                    tv_tip_for_imei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPasswordView.setText("");
                            mAccountView.setText(text);
                            mAccountView.setSelection(text.length());
                            tv_tip_for_imei.setVisibility(View.GONE);
                        }
                    });


                    // With no history and an empty account field the value is filled in
                    // automatically after 2 s; otherwise the hint only stays for 10 s.
                    if (mAccountPasswordList.size() == 0 && mAccountView.getText().toString().length() <= 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPasswordView.setText("");
                                mAccountView.setText(text);
                                mAccountView.setSelection(text.length());
                                tv_tip_for_imei.setVisibility(View.GONE);
                            }
                        }, 2000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again when the timer fires because another interaction
                                // may already have hidden the hint.
                                if (tv_tip_for_imei != null && tv_tip_for_imei.getVisibility() == View.VISIBLE) {
                                    tv_tip_for_imei.setVisibility(View.GONE);
                                }
                            }
                        }, 10000);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the account popup and only leaves the screen when no popup is
        // showing.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the popup window from staying attached after the
        // activity is gone.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        super.onDestroy();
    }

    private DeviceViewModel mDeviceViewModel;

    /**
     * Saves the first device of the list as the selected one, or null with a toast when the
     * account has none, then opens the location screen in both cases.
     */
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> result) {
            ArrayList<Device> entityList = result.data;
            if (entityList != null && entityList.size() > 0) {
                mDeviceViewModel.saveSelectedDevice(entityList.get(0));
            } else {
                mDeviceViewModel.saveSelectedDevice(null);
                String msg = getS(R.string.account_no_device);
                MyToast.makeText(msg);
            }

            Intent intent = new Intent(LoginActivity.this, MoreDeviceLocationActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Every path that leaves this screen calls finish, so the loading dialog is always closed
     * before the activity ends.
     */
    @Override
    public void finish() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Rows for the history popup; its data list is the same object as mAccountList.
     */
    class PopAdapter extends MyBaseAdapter<String> {
        private Context mContext;
        private ArrayList<String> mDatas = new ArrayList<>();

        public PopAdapter(Context context, ArrayList<String> datas) {
            this.mContext = context;
            this.mDatas = datas;
        }

        @Override
        public int getCount() {
            // Counts mDatas, which the delete button shrinks before notifyDataSetChanged refreshes
            // the list.
            return mDatas.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.item_pop, null);
            holder.tv_account = view.findViewById(R.id.tv_account);
            holder.tv_delete = view.findViewById(R.id.tv_delete);
            holder.v_solid = view.findViewById(R.id.v_solid);
            view.setTag(holder);

            final String account = mDatas.get(position);
            holder.tv_account.setText(account);
            holder.tv_delete.setText("×");
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index is removed from the name list and the User list to keep them
                    // aligned, then the stored entry is deleted by account name.
                    mDatas.remove(position);
                    mAccountPasswordList.remove(position);
                    // Closes the popup once the last account is deleted, since an empty list has
                    // nothing to show.
                    if (mAccountPasswordList.size() <= 0) {
                        mPopWindow.dismiss();
                    }
                    mLoginViewModel.deleteRemeberAccount(account);
                    MyToast.makeText(getS(R.string.delete_text) + " " + account + " " + getS(R.string.complete_text));
                    notifyDataSetChanged();
                }
            });
            // The separator line is hidden on the last row only.
            if (position == mDatas.size() - 1) {
                holder.v_solid.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Holds the row's account text, delete button and separator; it is attached to the row as
         * its tag.
         */
        private class ViewHolder {
            TextView tv_account;
            TextView tv_delete;
            View v_solid;
        }
    }
}
