/*
 * Declares two track-playback queries, one by start and stop time and one by trip count, each
 * yielding a result map; the class named in ProxyTarget has same-named methods returning
 * Observables.
 */
package com.zalvotec.appelectrocar.module.PlaybackDevice;

import java.util.HashMap;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(PlaybackDeviceModuleImpl.class)
public interface PlaybackDeviceModule extends BaseModule {
    ModuleCall<HashMap<String, Object>>getPlaybackDeviceListFromStartAndEndTime(int terid, int filterLbs,String timeStart, String timeStop);
    ModuleCall<HashMap<String, Object>>getPlaybackDeviceListFromRoute(int terid, int filterLbs,String diJiCiXinCheng);

}
