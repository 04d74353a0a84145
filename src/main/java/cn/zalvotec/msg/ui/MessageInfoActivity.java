/*
 * Shows the details of one alarm passed in the intent under MessageActivity.ALARM_KEY: terminal
 * name, time, content, a map and an address. The alarm must be present, because each step reads
 * its fields without a null check. Its latitude and longitude, joined as "lat,lng", are sent to
 * two components through CC. The map fragment is fetched with a blocking call. The address arrives
 * later through an asynchronous callback that runs on the main thread.
 */
package cn.zalvotec.msg.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.entity.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {
    private Alarm mAlarm;
    private TextView mTvTerName;
    private TextView mTvAlertAddress;
    private TextView mTvAlertTime;
    private TextView mTvAlertContent;
    private Fragment mMapFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        // Read before initView and getMapFragment, since both use the alarm's fields.
        mAlarm = (Alarm) getIntent().getSerializableExtra(MessageActivity.ALARM_KEY);
        initView();
        getMapFragment();
        addListener(R.id.iv_head_right, R.id.rl_return);

        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mAlarm.Latitude + "," + mAlarm.Longitude)
                .cancelOnDestroyWith(this).build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                // On failure the address view keeps whatever text the layout gives it.
                if (result.isSuccess()) {
                    String s = (String) result.getDataItem("device_key_device_address");
                    mTvAlertAddress.setText(s);
                }
            }
        });

    }

    private void initView() {

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.alert_detail);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        // The shared header has a clean button that this screen hides; it shows the right-hand
        // icon instead.
        findViewById(R.id.tv_clean_msg).setVisibility(View.GONE);

        mTvTerName = (TextView) findViewById(R.id.tv_terName);
        mTvAlertTime = (TextView) findViewById(R.id.tv_alert_time);
        mTvAlertContent = (TextView) findViewById(R.id.tv_alert_content);
        mTvAlertAddress = (TextView) findViewById(R.id.tv_alert_address);

        mTvTerName.setText(mAlarm.TerName);
        if (mAlarm.CreateTime != null) {
            // Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss by
            // replacing the T and keeping the first 19 characters, so CreateTime needs at least 19
            // characters.
            mTvAlertTime.setText(mAlarm.CreateTime.replace("T", " ").substring(0,19));
        }

        // Push text takes priority, and the alarm content is used only when no push text exists.
        if (mAlarm.PushContent == null) {
            mTvAlertContent.setText(mAlarm.AlarmContent);
        } else {
            mTvAlertContent.setText(mAlarm.PushContent);
        }

    }

    private void getMapFragment() {
        // After the activity is recreated, the fragment manager has already restored the map
        // fragment, so reusing it here avoids adding a second copy.
        mMapFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container_map);
        if (mMapFragment != null) {
            return;
        }
        CCResult ccResult = CC.obtainBuilder("component_map").setActionName("map_get_alarm_map_fragment")
                .addParam("msg_key_latlog", mAlarm.Latitude + "," + mAlarm.Longitude)
                .build().call();

        mMapFragment = (Fragment) ccResult.getDataItem("map_key_alarm_fragment");
        // If the map component returns no fragment, the container stays empty.
        if (mMapFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_map,mMapFragment).commit();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Returns RESULT_OK to the caller before closing; MessageActivity also finishes when
            // it gets this result for request code 102.
            setResult(RESULT_OK);
            finish();
        }

    }

}
