/*
 * Extends ImageItem with server picture fields, so server photos and locally picked images can
 * share one type.
 */
package cn.zalvotec.device.data.romote.model;

import cn.zalvotec.imagepicker.bean.ImageItem;

public class DevicePhotoModel extends ImageItem {
    public int PicId;
    public int CId;
    public String Thumbnail;
    public String OriginalPic;
    public int ImgType;
    public String CreateTime;
    public String UpdateTime;

    public DevicePhotoModel() {
    }

    /**
     * Copies the seven ImageItem fields listed below. Server fields such as PicId and Thumbnail
     * stay at their defaults, 0 or null.
     */
    public DevicePhotoModel(ImageItem imageItem) {
        name = imageItem.name;
        path = imageItem.path;
        size = imageItem.size;
        width = imageItem.width;
        height = imageItem.height;
        mimeType = imageItem.mimeType;
        addTime = imageItem.addTime;
    }

}
