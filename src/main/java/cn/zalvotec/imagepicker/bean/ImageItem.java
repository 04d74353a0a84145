package cn.zalvotec.imagepicker.bean;

import java.io.Serializable;

/**
 * 图片信息，由 MediaStore 的一行填充
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    /** The same picture after an intent copied it: DevicePhotoActivity finds the deleted ones this way. */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
