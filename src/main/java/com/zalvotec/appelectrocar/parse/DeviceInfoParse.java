/*
 * Builds a DeviceinfoEntity from a device-detail JSON string, copying terminal fields from the top
 * level and owner, plate and time fields from the nested Car object. Input that is null, one
 * character long or lacks the text BrandCode yields an empty entity, never null. Any exception is
 * printed and swallowed, so the entity keeps whatever fields were set before the failing key.
 */
package com.zalvotec.appelectrocar.parse;

import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;

import org.json.JSONObject;

public class DeviceInfoParse {

	public static DeviceinfoEntity parseDeviceInfo(String deviceDetail) {

		DeviceinfoEntity infoEntity = new DeviceinfoEntity();
		if (deviceDetail != null) {
			try {
				if (deviceDetail.length() > 1 && deviceDetail.contains("BrandCode")) {
					JSONObject src = new JSONObject(deviceDetail);
					// Car is read before any field is copied, so a missing Car object throws here
					// and the entity stays empty.
					JSONObject carObject = src.getJSONObject("Car");

					// getString turns a JSON null into the text "null", which is why each field is
					// compared against that string; a missing key throws and skips every later
					// field.
					if (src.getString("IMEI") != null && !src.getString("IMEI").equals("null")) {
						infoEntity.setIMEI(src.getString("IMEI"));
					} // IMEI;
					if (src.getString("TerName") != null && !src.getString("TerName").equals("null")) {
						infoEntity.setTerName(src.getString("TerName"));
					} // 终端名称
					if (src.getString("TerTypeCode") != null && !src.getString("TerTypeCode").equals("null")) {
						infoEntity.setTerTypeCode(src.getString("TerTypeCode"));
					} // 终端型号
					if (src.getString("Mobile") != null && !src.getString("Mobile").equals("null")) {
						infoEntity.setMobile(src.getString("Mobile"));
					} // 手机号
					if (carObject.getString("Contact") != null && !carObject.getString("Contact").equals("null")) {
						infoEntity.setContact(carObject.getString("Contact"));
					} // 绑定人
					if (carObject.getString("Tel") != null && !carObject.getString("Tel").equals("null")) {
						infoEntity.setTel(carObject.getString("Tel"));
					} // 绑定人电话
					if (carObject.getString("PlateNo") != null && !carObject.getString("PlateNo").equals("null")) {
						infoEntity.setPlateNo(carObject.getString("PlateNo"));
					} // 车牌号
					if (carObject.getString("SetupTime") != null && !carObject.getString("SetupTime").equals("null")) {
						infoEntity.setSetupTime(carObject.getString("SetupTime").replace("T", " "));
					} // 安装时间
					if (carObject.getString("BuyTime") != null && !carObject.getString("BuyTime").equals("null")) {
						infoEntity.setBuyTime(carObject.getString("BuyTime").replace("T", " "));
					} // 购买时间
					if (src.getString("InNetTime") != null && !src.getString("InNetTime").equals("null")) {
						// Keeps the first 19 characters, the length of yyyy-MM-dd HH:mm:ss, which
						// drops any fraction or offset; a value shorter than 19 characters throws
						// and leaves ExpireTime and Remark unset.
						infoEntity.setInNetTime(src.getString("InNetTime").replace("T", " ").substring(0, 19));
					} // 入网时间
					if (src.getString("ExpireTime") != null && !src.getString("ExpireTime").equals("null")) {
						infoEntity.setExpireTime(src.getString("ExpireTime").replace("T", " ").substring(0, 19));
					} // 到期时间
					if (carObject.getString("Remark") != null && !carObject.getString("Remark").equals("null")) {
						infoEntity.setRemark(carObject.getString("Remark"));
					} // 备注
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return infoEntity;
	}
}
