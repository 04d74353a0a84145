/*
 * Returns a new single-screen map implementation on every call, picked by the language of the
 * app's current locale. The "zh" branch and the other branch both build a BaiduMapMethod, so the
 * language test does not change the result.
 */
package com.zalvotec.appelectrocar.factory;

import android.content.res.Configuration;

import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.mapmethod.BaiduMapMethod;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;

public class MapMethodFactory {
    public static MapMethodInterface getInstance(){
        MapMethodInterface method;
        // Reads MyApplication.context, so that static field must be set before the first call.
        Configuration configuration = MyApplication.context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();//获取语言
        // contains rather than equals, so any language code with "zh" in it takes this branch.
        if(language.contains("zh")){
            method=new BaiduMapMethod();
        }else{
            method=new BaiduMapMethod();

        }
        return method;
    }
}
