/* Stand-in for MPAndroidChart's Entry (served only from JitPack, not Maven Central): one x/y point with its data. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }
}
