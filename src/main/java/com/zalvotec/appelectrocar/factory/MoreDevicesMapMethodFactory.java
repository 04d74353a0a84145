/*
 * Returns a new multi-device map implementation on every call, picked by the locale language. Both
 * branches create a MoreDevicesBaiduMapMethod, so every language gets the same type. Like
 * MapMethodFactory, it needs MyApplication.context to be set before the first call.
 */
package com.zalvotec.appelectrocar.factory;

import android.content.res.Configuration;

import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.mapmethod.MoreDevicesBaiduMapMethod;
import com.zalvotec.appelectrocar.mapmethod.MoreDevicesMapMethodInterface;

public class MoreDevicesMapMethodFactory {

    public static MoreDevicesMapMethodInterface getInstance(){
        MoreDevicesMapMethodInterface method;
        Configuration configuration = MyApplication.context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();//获取语言
        // A substring match on the language code, as in MapMethodFactory.
        if(language.contains("zh")){
            method = new MoreDevicesBaiduMapMethod();
        }else{
            method = new MoreDevicesBaiduMapMethod();

        }
        return method;
    }

}
