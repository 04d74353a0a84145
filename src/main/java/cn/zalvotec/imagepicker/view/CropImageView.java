package cn.zalvotec.imagepicker.view;

/**
 * 裁剪框形状，由 ImagePicker.setStyle 保存
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
