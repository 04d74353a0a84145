/*
 * Bundles a terminal id, a device order and that terminal's fences; the fence list starts empty.
 */
package com.zalvotec.appelectrocar.entity;

import java.util.ArrayList;

/**
 * 一键设防
 */

public class OneKeyFenceAndLockedEntity {
    public int terId;
public DeviceOrder deviceOrder;
    public ArrayList<TerFence> terFence = new ArrayList<>();
}
