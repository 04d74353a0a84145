/*
 * Retrieves a picture list and parses it into DevicePhotoModel objects. An exact "[]" reply and
 * any error both give an empty ArrayList, so callers can iterate over the result without a null
 * check on those paths.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DevicePhotoRequest extends NetRequest<List<DevicePhotoModel>> {
    @Override
    protected List<DevicePhotoModel> onRequestFinish(String response) {
        // The literal "[]" test skips Gson for the empty reply. A reply such as "[ ]" with
        // whitespace still goes through fromJson, which also gives an empty list.
        if (response.equals("[]")) {
            return new ArrayList<>();
        }else {
            return gson.fromJson(response,new TypeToken<List<DevicePhotoModel>>(){}.getType());
        }
    }

    @Override
    protected List<DevicePhotoModel> onRequestError(int code, String error) {
        return new ArrayList<>();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/CustomerInfo/GetPictureList";
    }
}
