/*
 * Provides helpers for app and device identity: the app version name, a device id hashed from
 * telephony and Settings.Secure values, and a lasting id. getMyUUID keeps that id both in a file
 * under external storage and in SPUtil, so either copy can restore the other. It builds on
 * getSDCardPath, getFileString, writeFileString and getTheDeviceId. When external storage is not
 * mounted, getSDCardPath scans /proc/mounts and tests each candidate with isCanWrite. getSysId
 * reads an int from the app's manifest metadata.
 */
package cn.zalvotec.msg.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Tools {

    /**
     * 获取当前应用版本号
     *
     * @param context
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
        // NameNotFoundException is passed on to the caller instead of being caught.
        return info.versionName;
    }

    /**
     * 获取当前设备唯一码。
     *
     * @param context
     * @return
     */
    public static String getTheDeviceId(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Prefixing with an empty string turns a null value into the text null, so hashCode is
            // never called on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The ANDROID_ID hash fills the high 64 bits. The low 64 bits hold the device id hash
            // shifted into the upper half, ORed with the SIM serial hash, which is sign-extended
            // to long first, so a negative serial hash also sets the upper 32 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取全局唯一码
     *
     * @param context
     * @return
     */
    public static String getMyUUID(Context context) {
        // The file lives at the external storage path plus /libs/, named after the package with a
        // _deviceId suffix.
        String base_path = getSDCardPath() + "/libs/";
        String uuid_file_name = context.getPackageName() + "_" + "deviceId";
        // Locks on the context object that is passed in, so callers wait for each other only when
        // they pass the same context.
        synchronized (context) {
            String str = getFileString(base_path, uuid_file_name);

            String local_uuid = SPUtil.getString("PHONE_DEVICE_UUID", null);
            // When both copies exist and match, str is returned as read. If only the file has a
            // value, it is copied to SPUtil; if only SPUtil has one, the file is rewritten from
            // it. If both exist but differ, SPUtil wins and overwrites the file. If neither
            // exists, a new id is made and stored in both places.
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(local_uuid) || !str.equals(local_uuid)) {
                if (!TextUtils.isEmpty(str) && TextUtils.isEmpty(local_uuid)) {
                    SPUtil.putString("PHONE_DEVICE_UUID", str);
                } else if (!TextUtils.isEmpty(local_uuid) && TextUtils.isEmpty(str)) {
                    writeFileString(base_path, uuid_file_name, local_uuid);
                    str = local_uuid;
                } else if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(local_uuid) && !str.equals(local_uuid)) {
                    writeFileString(base_path, uuid_file_name, local_uuid);
                    str = local_uuid;
                } else if (TextUtils.isEmpty(str) && TextUtils.isEmpty(local_uuid)) {
                    str = getTheDeviceId(context);
                    if (TextUtils.isEmpty(str))
                        str = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    writeFileString(base_path, uuid_file_name, str);
                    SPUtil.putString("PHONE_DEVICE_UUID", str);
                }
            }
            return str;
        }
    }

    public static String getSDCardPath() {
        String sdcardpath = "";
        // If primary storage is mounted, its path is returned at once; the /proc/mounts scan runs
        // only when it is not.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            sdcardpath = Environment.getExternalStorageDirectory().getPath();
            return sdcardpath;
        } else {
            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            BufferedReader reader = null;
            BufferedInputStream fis = null;
            try {
                proc = runtime.exec("cat /proc/mounts");
                fis = new BufferedInputStream(proc.getInputStream());
                reader = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    boolean canWrite = false;
                    // A candidate is a line that mentions storage, emulated or sdcard and has at
                    // least five space-separated fields. Field 1 is the mount point, with any
                    // /.android_secure removed.
                    if (line.contains("storage") || line.contains("emulated") || line.contains("sdcard")) {
                        String[] tokens = line.split(" ");
                        if (tokens != null && tokens.length >= 5) {
                            String mount = tokens[1].replace("/.android_secure", "");
                            if (isCanWrite(mount)) {
                                canWrite = true;
                                sdcardpath = mount;
                            } else {
                                File mountFile = new File(mount);
                                if (mountFile.isDirectory()) {
                                    File[] mountChilds = mountFile.listFiles();
                                    if (mountChilds != null && mountChilds.length > 0) {
                                        String mount2 = mountChilds[0].getAbsolutePath();
                                        if (isCanWrite(mount2)) {
                                            canWrite = true;
                                            sdcardpath = mount2;
                                        }
                                    } else if (mountChilds == null) {
                                        String mount2 = mountFile.getAbsolutePath() + "/0";
                                        if (isCanWrite(mount2)) {
                                            canWrite = true;
                                            sdcardpath = mount2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The first writable candidate is returned and ends the scan.
                    if (canWrite) {
                        return sdcardpath;
                    }
                    int status = proc.waitFor();
                    if (status != 0) {
                        if (status == 1) {
                            LogUtil.e("命令执行失败!");
                        }
                    }
                }
                if (reader != null) reader.close();
                if (fis != null) fis.close();
            } catch (Exception e) {
                // Any error during the scan falls back to the standard external storage path.
                LogUtil.e(e.toString());
                sdcardpath = Environment.getExternalStorageDirectory().getPath();
                return sdcardpath;
            } finally {
                try {
                    if (reader != null) reader.close();
                    if (fis != null) fis.close();
                } catch (IOException ignored) {
                }
                if (proc != null) proc.destroy();
            }
        }
        // Reached when no candidate was writable.
        sdcardpath = Environment.getExternalStorageDirectory().getPath();
        return sdcardpath;
    }

    /**
     * Besides the directory and canWrite checks, it proves the path is writable by creating a
     * timestamped test_ directory and deleting it again; it returns true only if mkdirs succeeded.
     */
    public static boolean isCanWrite(String path) {
        String path2 = null;
        File file = new File(path);
        if (file.isDirectory() && file.canWrite()) {
            path2 = file.getAbsolutePath();
            String testWriteable = "test_" + new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            File testPath = new File(path2, testWriteable);
            if ((testPath.mkdirs())) {
                testPath.delete();
                LogUtil.e(path + "写入成功");
            } else {
                path2 = null;
                LogUtil.e(path + "写入失败");
            }
        } else {
            LogUtil.e(path + "不可写");
        }

        return path2 != null;
    }

    /**
     * 将字符串写到SDCard中
     *
     * @param content 写入的内容
     */
    private static void writeFileString(String base_path, String file_name, String content) {
        // Creates any missing parent directories and the file, then replaces the content with the
        // UTF-8 bytes. IO errors are printed and not rethrown.
        try {
            File dir = new File(base_path);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(base_path + file_name);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fos = new FileOutputStream(base_path + file_name);
            fos.write(content.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取存在SDCard中的字符串内容
     *
     * @return
     */
    private static String getFileString(String base_path, String file_name) {
        // Reads the whole file in 4 KB chunks and decodes it with the default charset. It returns
        // null when the file is missing or an IO error occurs.
        try {
            File file = new File(base_path + file_name);

            if (!file.exists()) {
                LogUtil.e(base_path + file_name + " is not exist.");
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            // 把流中的内容读取到ByteArrayOutputStream的buff中
            byte[] b = new byte[1024 * 4];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            while (-1 != (len = fis.read(b))) {
                baos.write(b, 0, len);
            }
            fis.close();
            baos.close();
            // 转换成字符串输出
            return new String(baos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getSysId(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing HOST_SYSID_KEY gives 0 from Bundle.getInt, so the result is the string 0;
            // only a missing package gives 1.
            return appInfo.metaData.getInt("HOST_SYSID_KEY") + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1";
        }
    }
}
