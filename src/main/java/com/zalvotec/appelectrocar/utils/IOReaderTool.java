/*
 * Two static helpers with no shared state: one reads a raw resource as UTF-8 text into a single
 * string, the other asks the package manager for the app's version name.
 */
package com.zalvotec.appelectrocar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class IOReaderTool {
    /**
     * 读取raw资源中的文本文件
     */
    public static String getAssets2String(Context mContext,int id){
        // The id must name a raw resource; otherwise Resources throws NotFoundException before any
        // reading starts.
        InputStream open=mContext.getResources().openRawResource(id);
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(open, "utf8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader=new BufferedReader(inputStreamReader);
        String temp="";
        StringBuffer sb=new StringBuffer("");
        try {
            // A "\n" is appended after every line, so CRLF endings come back as "\n" and any
            // non-empty result ends with a newline.
            while((temp=reader.readLine())!=null){
                sb.append(temp);
                sb.append("\n");
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and raw stream it wraps.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 获取当前版本名
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        // Flags 0 request only basic package info; NameNotFoundException is left for the caller to
        // handle.
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        return info.versionName;
    }
}
