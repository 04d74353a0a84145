/*
 * Shows one pushed alarm for a device on a map. The alarm entity arrives as a serializable intent
 * extra; it places a marker and fills the terminal name, time and content labels. Its coordinates
 * go to DeviceViewModel for an address lookup, and mAddressObserver later writes the returned text
 * into the address label. The zoom, traffic and map-type controls call the MapMethodInterface from
 * MapMethodFactory, and the head-right icon closes the screen and hands the same entity back as
 * the result.
 */
package com.zalvotec.appelectrocar.activity.main.alertmsg;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.entity.PushMsgPollEntity;
import com.zalvotec.appelectrocar.factory.MapMethodFactory;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import xyz.norbenex.arch.ModuleResult;

public class AlertMsgLocationActivity extends BaseActivity {

    /**
     * Extra key used both to receive the alert from the caller and to return it in the result
     * intent.
     */
    public static final String KEY_ALERT_ENTITY = "AlertEntity";
    private PushMsgPollEntity entity;
    private RelativeLayout zoomIn, zoomOut, rlLukuang, rl_map_type;
    private CheckBox cbLukuang, cb_map_type;
    private MapMethodInterface mMapMethod;
    private ImageView iv_head_right;
    private TextView tv_terName, tv_alert_time, tv_alert_content, tv_alert_address;
    private DeviceViewModel mDeviceViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_msg_location);

        // Must be read before initView and initData, because both use this entity.
        entity = (PushMsgPollEntity) getIntent().getSerializableExtra(KEY_ALERT_ENTITY);

        initView();
        initListener();
        // initModel must run before initData, because initData calls mDeviceViewModel to start the
        // address lookup.
        initModel();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.alert_detail);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        mMapMethod.addMarker(R.drawable.icon_alarmposition, entity);
        zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);
        rlLukuang = (RelativeLayout) findViewById(R.id.rl_lukuang);
        cbLukuang = (CheckBox) findViewById(R.id.cb_lukuang);
        rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);
        tv_terName = (TextView) findViewById(R.id.tv_terName);
        tv_alert_time = (TextView) findViewById(R.id.tv_alert_time);
        tv_alert_content = (TextView) findViewById(R.id.tv_alert_content);
        tv_alert_address = (TextView) findViewById(R.id.tv_alert_address);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);

        iv_head_right.setImageResource(R.drawable.icon_off_large);
        iv_head_right.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        // A tap on rl_zoomin calls zoomOut(false) and a tap on rl_zoomout calls zoomOut(true), so
        // the boolean argument is the only thing that tells the two buttons apart.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
        // The row only flips its checkbox, and the checkbox listener then passes the new traffic
        // state to the map, so taps on the row and on the box take the same path.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });
        // Returns result code 666 with the unchanged alert entity under KEY_ALERT_ENTITY, then
        // closes.
        iv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(KEY_ALERT_ENTITY, entity);
                setResult(666, intent);
                finish();
            }
        });
    }

    private void initModel() {
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        // The observer is bound to this activity's lifecycle, so address results are delivered to
        // this screen only.
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
    }

    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> result) {
            // A null or empty address clears the label, which also removes the placeholder set in
            // initData.
            String strAddress = result.data;
            if (strAddress == null || TextUtils.isEmpty(strAddress)) {
                tv_alert_address.setText("");
            } else {
                // The address_text prefix and the address are joined. The black colour runs from
                // the first non-breaking space in the joined text to its end, so the text before
                // that space keeps the label's own colour.
                String address = getS(R.string.address_text) + strAddress;
                SpannableStringBuilder stringSpan = new SpannableStringBuilder(address);
                stringSpan.setSpan(new ForegroundColorSpan(Color.BLACK), address.indexOf("\u00a0"), address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_alert_address.setText(stringSpan);
            }
        }
    };

    private void initData() {
        tv_terName.setText(entity.TerName);
        tv_alert_time.setText(entity.AlarmTime);
        tv_alert_content.setText(entity.AlarmContent);

        // Placeholder shown until mAddressObserver receives the lookup result.
        tv_alert_address.setText(R.string.address);

        // Starts the lookup; its answer arrives later through getAddressResult, not as a return
        // value.
        mDeviceViewModel.getAddressForLatLng(entity.Latitude, entity.Longitude);

    }

}
