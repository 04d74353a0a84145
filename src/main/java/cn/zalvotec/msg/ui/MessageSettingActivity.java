/*
 * Loads and edits a user's message notification settings in three groups: which message types are
 * open (a list), a do-not-disturb schedule, and a sound/vibrate warn style. Observers on
 * MsgSetViewModel fill the screen and store each loaded value twice, as a working copy and as a
 * baseline in the fields ending in S. Clicks on the check boxes change only the working copies. On
 * finish the working copies are compared with the baselines; if any differs, a dialog offers to
 * save. Saving runs three POST requests in a fixed chain (do-not-disturb, then warn style, then
 * the type list), each started only when the previous one succeeds, and only the last one closes
 * the screen.
 */
package cn.zalvotec.msg.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgSetAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.data.remote.request.SaveSettingModel;
import cn.zalvotec.msg.utils.Tools;
import cn.zalvotec.msg.viewmodel.MsgSetViewModel;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Do-not-disturb values are six semicolon-separated slots, each "HH:mm-HH:mm,flag". These
     * three constants are the only values the check boxes produce and the only ones the
     * loaded-value switch recognises. In CLOSE, every slot is 00:00-00:00 with flag 00.
     */
    public static final String VALUE_BODY_CLOSE = "00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    /**
     * Fills two slots, 00:00-08:00 and 22:00-23:59, with flag FF and leaves the other four empty.
     */
    public static final String VALUE_BODY_NIGHT = "00:00-08:00,FF;22:00-23:59,FF;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    /**
     * Fills one slot, 00:00-23:59, with flag FF and leaves the other five empty.
     */
    public static final String VALUE_BODY_OPEN = "00:00-23:59,FF;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";

    /**
     * The same list instance is handed to MsgSetAdapter, so the entries shown there are the ones
     * finish and saveSetting read IsOpen from.
     */
    private List<MsgSetModel> mMsgSetModelList = new ArrayList<>();
    private MsgSetAdapter mMsgSetAdapter;
    /**
     * Obtained through a CC component call; its Account and password go into every save request,
     * and it is passed to MsgRepository.
     */
    private User mUser;

    /**
     * Working do-not-disturb value. It stays empty until the server value loads or a box is
     * clicked, and is compared with DoNotDisturbSettingValueS in finish.
     */
    private String DoNotDisturbSettingValue = "";
    /**
     * Together with vibrateSet, holds "1" or "0"; they are joined as "sound,vibrate" for the
     * warn-style setting.
     */
    private String soundSet = "1";//声音推送是否
    private String vibrateSet = "1";//震动推送是否

    /**
     * The night label and its row are visible only while the main do-not-disturb box is checked.
     */
    private View mTvMiandaraoNight;
    private View mRlMiandaraoNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        // Fetched before subscribeUI, because the repository built there needs the user.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
        initView();
        // Only click listeners are registered here. A CheckBox has already toggled when its click
        // arrives, so isChecked() in onClick gives the new state.
        addListener(R.id.rl_return, R.id.cb_miandarao,
                R.id.cb_miandarao_night, R.id.cb_sound, R.id.cb_vibrate);
        // Must run after initView, because the observers write to the check boxes, the adapter and
        // the night views.
        subscribeUI();
    }

    private void initView() {
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.msg_setting);
        findViewById(R.id.tv_clean_msg).setVisibility(View.GONE);
        RecyclerView mRvMsgSet = (RecyclerView) findViewById(R.id.rv_msg_set);
        mRvMsgSet.setLayoutManager(new LinearLayoutManager(this));
        mMsgSetAdapter = new MsgSetAdapter(this, mMsgSetModelList);
        mRvMsgSet.setAdapter(mMsgSetAdapter);
        mTvMiandaraoNight = findViewById(R.id.tv_miandarao_night);
        mRlMiandaraoNight = findViewById(R.id.rl_miandarao_night);
        mCbMiandarao = (CheckBox) findViewById(R.id.cb_miandarao);
        mCbMiandaraoNight = (CheckBox) findViewById(R.id.cb_miandarao_night);
        mCbSound = (CheckBox) findViewById(R.id.cb_sound);
        mCbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);

    }

    private CheckBox mCbMiandarao;
    private CheckBox mCbMiandaraoNight;
    private CheckBox mCbSound;
    private CheckBox mCbVibrate;

    @Override
    public void addListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_miandarao) {
            boolean miandarao = ((CheckBox) v).isChecked();
            // The night controls follow the main box, e.g. unchecking it hides both the label and
            // the row.
            mTvMiandaraoNight.setVisibility(miandarao ? View.VISIBLE : View.GONE);
            mRlMiandaraoNight.setVisibility(miandarao ? View.VISIBLE : View.GONE);
            // Turning the main box on always selects OPEN, even if the night box is still checked;
            // the night box state is not consulted.
            DoNotDisturbSettingValue = miandarao ? VALUE_BODY_OPEN : VALUE_BODY_CLOSE;
        } else if (id == R.id.cb_miandarao_night) {
            // Unchecking night falls back to OPEN rather than CLOSE, since the night row is shown
            // only while the main box is on.
            DoNotDisturbSettingValue = ((CheckBox) v).isChecked() ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN;
        } else if (id == R.id.cb_vibrate) {
            boolean vibrate = ((CheckBox) v).isChecked();
            // Fetched lazily on first use and kept in a field shared with onCheckedChanged.
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (vibrate) {
                // Timings in milliseconds: wait 100, vibrate 400, wait 100, vibrate 400, as a
                // preview of the setting.
                long[] pattern = {100, 400, 100, 400};
                vibrator.vibrate(pattern, -1); // 传入的第二个参数为-1表示不重复
            }else {
                vibrator.cancel();
            }
            vibrateSet = vibrate ? "1" : "0";
        } else if (id == R.id.cb_sound) {
            boolean sound = ((CheckBox) v).isChecked();
            // The preview plays only when the box is turned on; unchecking it does not stop a
            // sound that is already playing.
            if (sound) {
                playAudio();
            }
            soundSet = sound ? "1" : "0";
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_miandarao) {
            mTvMiandaraoNight.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mRlMiandaraoNight.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            DoNotDisturbSettingValue = isChecked ? VALUE_BODY_OPEN : VALUE_BODY_CLOSE;
        } else if (id == R.id.cb_miandarao_night) {
            DoNotDisturbSettingValue = isChecked ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN;
        } else if (id == R.id.cb_vibrate) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (isChecked) {
                long[] pattern = {100, 400, 100, 400};
                vibrator.vibrate(pattern, -1); // 传入的第二个参数为-1表示不重复
            } else {
                vibrator.cancel();
            }
            vibrateSet = isChecked ? "1" : "0";
        } else if (id == R.id.cb_sound) {
            if (isChecked) {
                playAudio();
            }
            soundSet = isChecked ? "1" : "0";
        }
    }

    /**
     * The factory wraps a repository built with mUser, so the ViewModel is created with this
     * user's data and scoped to this activity.
     */
    private void subscribeUI() {
        MsgSetViewModel msgSetViewModel = ViewModelProviders.of(this,
                new MsgSetViewModel.Factory(new MsgRepository(this, mUser)))
                .get(MsgSetViewModel.class);
        msgSetViewModel.getMsgSetList().observe(this,
                new Observer<List<MsgSetModel>>() {
                    @Override
                    public void onChanged(@Nullable List<MsgSetModel> msgSetModels) {
                        // The baseline string holds the codes of open entries in list order, each
                        // followed by a comma, e.g. open codes 3 and 7 give "3,7,". finish
                        // rebuilds it the same way, so the order must match.
                        mMsgSetModelList.addAll(msgSetModels);
                        for (MsgSetModel msg : msgSetModels) {
                            if (msg.IsOpen == 1) {
                                settingValueS += (msg.Code + ",");
                            }
                        }
                        mMsgSetAdapter.notifyDataSetChanged();
                    }
                });
        msgSetViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // true shows BaseActivity's mLoadingDialog and false dismisses it.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        msgSetViewModel.getDontDisturb().observe(this,
                new Observer<SettingModel>() {
                    @Override
                    public void onChanged(@Nullable SettingModel settingModel) {
                        // Working value and baseline are set to the same loaded value, so finish
                        // sees no change until the user clicks.
                        DoNotDisturbSettingValue = settingModel.SettingValue;
                        DoNotDisturbSettingValueS = settingModel.SettingValue;
                        // A switch on a String compares with equals. A value matching none of the
                        // three constants leaves the boxes as they are while the value is still
                        // kept and saved back unchanged.
                        switch (settingModel.SettingValue) {
                            case VALUE_BODY_OPEN:
                                mCbMiandarao.setChecked(true);
                                mCbMiandaraoNight.setChecked(false);
                                mTvMiandaraoNight.setVisibility(View.VISIBLE);
                                mRlMiandaraoNight.setVisibility(View.VISIBLE);
                                break;
                            case VALUE_BODY_CLOSE:
                                // The night box is left untouched here; its row is hidden instead.
                                mCbMiandarao.setChecked(false);
                                mTvMiandaraoNight.setVisibility(View.GONE);
                                mRlMiandaraoNight.setVisibility(View.GONE);
                                break;
                            case VALUE_BODY_NIGHT:
                                mCbMiandarao.setChecked(true);
                                mCbMiandaraoNight.setChecked(true);
                                mTvMiandaraoNight.setVisibility(View.VISIBLE);
                                mRlMiandaraoNight.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

        msgSetViewModel.getWarnStyle().observe(this,
                new Observer<SettingModel>() {
                    @Override
                    public void onChanged(@Nullable SettingModel settingModel) {
                        // The warn style is "sound,vibrate", e.g. "1,0" checks sound and unchecks
                        // vibrate. The whole string is kept as the baseline for the
                        // soundSet+","+vibrateSet comparison in finish. The value needs at least
                        // one comma, otherwise split[1] throws ArrayIndexOutOfBoundsException.
                        svSettingValueS = settingModel.SettingValue;
                        String settingValue = settingModel.SettingValue;
                        String[] split = settingValue.split(",");
                        soundSet = split[0];//声音推送是否
                        vibrateSet = split[1];//震动推送是否
                        mCbSound.setChecked(split[0].equals("1"));
                        mCbVibrate.setChecked(split[1].equals("1"));
                        // Broadcasts the loaded warn style on action_send_refresh_time; the same
                        // action is sent again after a successful save.
                        Intent intent = new Intent("action_send_refresh_time");
                        intent.putExtra("MSG_WARN_SET", settingModel.SettingValue);
                        sendBroadcast(intent);
                    }
                });
    }

    @Override
    public void finish() {
        String settingValue = "";
        // Rebuilt exactly as the baseline in the list observer, so an unchanged list yields an
        // equal string.
        for (MsgSetModel msg : mMsgSetModelList) {
            if (msg.IsOpen == 1) {
                settingValue += (msg.Code + ",");
            }
        }
        // All three groups must equal their baselines to close directly. For example, turning
        // vibrate off gives "1,0" against a baseline of "1,1", so the dialog appears.
        if (settingValue.equals(settingValueS)
                && DoNotDisturbSettingValue.equals(DoNotDisturbSettingValueS) && svSettingValueS.equals(soundSet+","+vibrateSet)) {
            super.finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.save_set_tip))
                    .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving does not close the screen here; it closes only when the last
                            // request in the chain succeeds.
                            saveDoNotDisturb();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calls super.finish so the comparison above is skipped and
                                    // the dialog does not reappear.
                                    MessageSettingActivity.super.finish();
                                }
                            }).show();
        }
    }

    //保存免打扰设置
    private void saveDoNotDisturb() {
        // The anonymous request supplies only the method code, 1, and a path relative to the base
        // request's server.
        StringRequest stringRequest = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostDoNotDisturb";
            }
        };
        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        // The stored password is sent as its MD5 hash, along with a device id from Tools.
        saveSettingModel.password = Md5Util.encode(mUser.password);
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        saveSettingModel.settingValue = DoNotDisturbSettingValue;
        saveSettingModel.key = "YOUR_API_KEY";
        // The body is the Gson JSON form of the model.
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        // Runs the network call on the computation scheduler and delivers the result on the main
        // thread, so toasts and the next request start from the UI thread.
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel model = gson.fromJson(s, BaseModel.class);
                        // Success chains to saveWarnStyle. Failure stops the chain and leaves the
                        // screen open; anything already saved stays saved.
                        if (model.IsSuccess) {
                            saveWarnStyle();
                        } else {
                            ToastHelper.showToast("操作失败" + model.Msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is logged and shown, and the chain stops at this step.
                        LogUtil.e(throwable.getMessage());
                        ToastHelper.showToast("操作失败" + throwable.getMessage());
                    }
                });
    }

    //设置声音推送
    private void saveWarnStyle() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostWarnStyleSetting";
            }
        };
        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        saveSettingModel.password = Md5Util.encode(mUser.password);
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        // Sent as "sound,vibrate", e.g. "0,1".
        saveSettingModel.settingValue = soundSet+","+vibrateSet;
        saveSettingModel.key = "YOUR_API_KEY";
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel model = gson.fromJson(s, BaseModel.class);
                        if (model.IsSuccess) {
                            // Receivers get the new warn style only after the server has accepted
                            // it.
                            Intent intent = new Intent("action_send_refresh_time");
                            intent.putExtra("MSG_WARN_SET", soundSet+","+vibrateSet);
                            sendBroadcast(intent);
                            saveSetting();
                        } else {
                            ToastHelper.showToast("操作失败" + model.Msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        ToastHelper.showToast("操作失败" + throwable.getMessage());
                    }
                });
    }

    //保存通知设置
    private void saveSetting() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostWarnSetting";
            }
        };
        // Builds the same open-codes string that finish compares; it is empty when no entry is
        // open.
        String settingValue = "";
        for (MsgSetModel msg : mMsgSetModelList) {
            if (msg.IsOpen == 1) {
                settingValue += (msg.Code + ",");
            }
        }
        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        saveSettingModel.password = Md5Util.encode(mUser.password);
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        saveSettingModel.settingValue = settingValue;
        saveSettingModel.key = "YOUR_API_KEY";
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel model = gson.fromJson(s, BaseModel.class);
                        if (model.IsSuccess) {
                            ToastHelper.showToast("操作成功");
                            // The only path that closes the screen after a save; super.finish
                            // skips the change check.
                            MessageSettingActivity.super.finish();
                        } else {
                            ToastHelper.showToast("操作失败，" + model.Msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        ToastHelper.showToast("操作失败" + throwable.getMessage());
                    }
                });
    }
    @Override
    protected void onDestroy() {
        // Frees the native player held by the sound preview.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private int maxVol;
    private int currentVol;
    private AudioManager mAudioManager;
    // 播放系统通知铃声
    private void playAudio() {
        // If a preview is playing, it is stopped; otherwise the current music volume is captured.
        // The capture happens only when no preview is playing, so a restore returns to the level
        // from before the first preview, not to the raised level.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVol = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Raises the music stream to its maximum for the preview; FLAG_PLAY_SOUND asks the system
        // to play its volume-change sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol,
                AudioManager.FLAG_PLAY_SOUND);
        // Any earlier player is released before a new one is created, so only one instance is held
        // at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Uri mediaUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_NOTIFICATION);
        if (mediaUri != null) {
            // MediaPlayer.create returns null when the uri cannot be prepared; both null checks
            // below then skip playback.
            mMediaPlayer = MediaPlayer.create(this, mediaUri);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the preview ends, the player is stopped and reset, and the
                            // volume captured earlier is restored.
                            mp.stop();
                            mp.reset();
                            if (mAudioManager != null) {
                                mAudioManager.setStreamVolume(
                                        AudioManager.STREAM_MUSIC, currentVol,
                                        AudioManager.FLAG_PLAY_SOUND);
                            }
                        }
                    });
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Baselines filled by the observers and compared with the working values in finish.
     */
    String settingValueS = "";
    String DoNotDisturbSettingValueS = "";
    String svSettingValueS = "";

    private MediaPlayer mMediaPlayer = null;
    /**
     * Fetched lazily in the click handlers.
     */
    Vibrator vibrator = null;
    /**
     * A single Gson instance serialises the request bodies and parses every response.
     */
    Gson gson = new Gson();
}
