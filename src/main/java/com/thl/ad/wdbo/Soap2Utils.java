/*
 * Syncs an Android signage display with a CMS over SOAP 1.1, calling the XMDS service through
 * ksoap2 and turning each XML reply into beans through XmlToJson and JSONUtil. registerDisplay
 * starts a worker thread that registers the device, then on the same thread runs requiredFiles,
 * which checks local copies by MD5 and downloads stale ones, and then Schedule, which hands the
 * parsed playlist to the caller's listener. Every request reads the static SOAP_SERVICEURL and
 * SERVERKEY, which registerDisplay overwrites from stored settings, so it must run before the
 * others for saved CMS settings to take effect. Every request sends the SoapUtils hardware key
 * with "_1" appended.
 */
package com.thl.ad.wdbo;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.thl.ad.wdbo.bean.RegisterDisplay;
import com.thl.ad.wdbo.bean.RequiredFiles;
import com.thl.ad.wdbo.bean.Schedule;
import com.thl.ad.wdbo.utils.Base642Utils;
import com.thl.ad.wdbo.utils.JSONUtil;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import www.thl.com.utils.DataHelper;
import www.thl.com.utils.DeviceUtils;
import www.thl.com.utils.FileUtils;
import www.thl.com.utils.MD5Utils;
import www.thl.com.utils.Utils;

public class Soap2Utils {
    /**
     * Default endpoint; registerDisplay replaces it when a "cms_url" setting is stored, and every
     * later request reads the new value.
     */
    public static String SOAP_SERVICEURL = "http://cms.example/xmds.php?v=5";
    /**
     * Sent as serverKey on every call; registerDisplay replaces it with the stored "cms_pass" when
     * one is present.
     */
    public static String SERVERKEY = "YOUR_SERVER_KEY";
    public static final String VERSION = "5";
    public static final String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Computed once at class load. The requests in this class read SoapUtils.DISPLAYNAME and
     * SoapUtils.HARDWAREKEY instead of these two fields.
     */
    public static final String DISPLAYNAME = Build.MANUFACTURER + DeviceUtils.getAndroidID();
    public static final String HARDWAREKEY = MD5Utils.MD5(DeviceUtils.getAndroidID());
    public final static String REGISTERDISPLAY = "RegisterDisplay";
    public final static String REQUIREDFILES = "RequiredFiles";
    public final static String GETFILE = "GetFile";
    public final static String GETRESOURCE = "GetResource";
    public final static String MEDIAINVENTORY = "MediaInventory";
    public final static String SCHEDULE = "Schedule";
    public final static String NOTIFYSTATUS = "NotifyStatus";
    public static final String TAC = "Soap2Utils";
    /**
     * Root of external storage; files checked by MD5 are looked up under its "wdbo_1" folder.
     */
    private static File path = Environment.getExternalStorageDirectory();

    /**
     * registerDisplay注册
     */
    public static void registerDisplay(final RegisterDisplayListener mRegisterDisplayListener) {
        // Runs on the caller's thread, so the endpoint and key are updated before the worker
        // thread starts.
        String cmsUrl = DataHelper.getStringSF(Utils.getContext(), "cms_url");
        if (!TextUtils.isEmpty(cmsUrl)) {
            SOAP_SERVICEURL = cmsUrl + "/xmds.php?v=5";
        }
        String cmsPass = DataHelper.getStringSF(Utils.getContext(), "cms_pass");
        if (!TextUtils.isEmpty(cmsPass)) {
            SERVERKEY = cmsPass;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the endpoint once when the thread starts; requiredFiles and Schedule later
                // read the static field again.
                String soap_serviceUrl = SOAP_SERVICEURL;
                final int sdkVersion = Build.VERSION.SDK_INT;/*版本*/
                String manufacturer = Build.MANUFACTURER;/*手机品牌*/
                String os_version = Build.VERSION.RELEASE;/*操作系统版本*/

                Log.e("registerDisplay", "sdkInt:" + sdkVersion);
                Log.e("registerDisplay", "manufacturer:" + manufacturer);
                Log.e("registerDisplay", "release:" + os_version);
                final String displayName = SoapUtils.DISPLAYNAME;
                final String hardKey = SoapUtils.HARDWAREKEY;
                Log.e(TAC, "displayName:" + displayName + "_1");
                Log.e(TAC, "hardwareKey:" + hardKey + "_1");

                // The "_1" suffix on hardwareKey must match the one the other calls send, or the
                // CMS will not see them as the same display.
                SoapObject object = new SoapObject(NAMESPACE, REGISTERDISPLAY);
                object.addProperty("serverKey", SERVERKEY);
                object.addProperty("hardwareKey", hardKey + "_1");
                object.addProperty("displayName", displayName + "_1");
                object.addProperty("clientType", "android");
                object.addProperty("clientVersion", os_version);
                object.addProperty("clientCode", sdkVersion);
                object.addProperty("operatingSystem", manufacturer);
                object.addProperty("macAddress", DeviceUtils.getMacAddress());
                object.addProperty("version", VERSION);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = object;

                HttpTransportSE httpTransportSE = new HttpTransportSE(soap_serviceUrl);

                try {
                    //调用
                    httpTransportSE.call(null, envelope);
                    //获取返回数据
                    if (envelope.getResponse() != null) {
                        // The reply body's first property holds the XML document as a string,
                        // which is logged and then converted to JSON.
                        SoapObject result = (SoapObject) envelope.bodyIn;
                        Log.e(TAC, "" + result.getProperty(0).toString());
                        XmlToJson xmlToJson = new XmlToJson.Builder(result.getProperty(0).toString()).build();
                        Log.e(TAC, "" + xmlToJson.toString());
                        // Only the "display" object of the converted JSON becomes the
                        // RegisterDisplay bean, which is kept in AdApplication.registerDisplay2
                        // for other code to read.
                        RegisterDisplay entity = JSONUtil.parseObject(xmlToJson.toJson().optString("display"), RegisterDisplay.class);
                        Log.e("wdbo_debug", entity.toString());
                        AdApplication.registerDisplay2 = entity;
                        // Status "0" goes on to file sync and the schedule. Any other status ends
                        // with result(false, null). A null status throws here and is reported
                        // through fail().
                        if (entity.status.equals("0")) {
                            // Runs on this same worker thread, so files are downloaded before the
                            // schedule is requested, and the listener is called from this thread,
                            // not the UI thread.
                            requiredFiles(new SoapListener() {
                                @Override
                                public void success() {
                                    Schedule(mRegisterDisplayListener);
                                }

                                @Override
                                public void fail() {
                                    mRegisterDisplayListener.fail();
                                }
                            });
                        } else {
                            mRegisterDisplayListener.result(false, null);
                        }
                    } else {
                        mRegisterDisplayListener.fail();
                    }
                } catch (IOException e) {
                    mRegisterDisplayListener.fail();
                    Log.e(TAC, "" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    mRegisterDisplayListener.fail();
                    Log.e(TAC, "" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 监听接口
     */
    public interface RegisterDisplayListener {
        /**
         * Called with true and the parsed schedule when the full chain succeeds, or with false and
         * null when the CMS rejects registration.
         */
        void result(boolean resultRegisterDisplay, Schedule resultSchedule);

        /**
         * Called when there is no response, on any transport or parse exception, or when file sync
         * fails.
         */
        void fail();
    }


    /**
     * requiredFiles
     */
    public static void requiredFiles(final SoapListener listener) {
        // Blocks the calling thread with network I/O and downloads, so it is meant to run off the
        // main thread, as registerDisplay does.
        final String displayName = SoapUtils.DISPLAYNAME;
        final String hardKey = SoapUtils.HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName + "_1");
        Log.e(TAC, "hardwareKey:" + hardKey + "_1");
        SoapObject object = new SoapObject(NAMESPACE, REQUIREDFILES);
        object.addProperty("serverKey", SERVERKEY);
        object.addProperty("hardwareKey", hardKey + "_1");
        object.addProperty("version", VERSION);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;

        HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);

        try {
            //调用
            httpTransportSE.call(null, envelope);
            //获取返回的数据
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                //获取返回的数据
                Log.e(TAC, "requiredFiles:" + result.getProperty(0).toString());
                // forceList keeps "file" a JSON array even when the CMS lists only one file, so
                // entity.file always parses as a list.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.getProperty(0).toString()).forceList("/files/file").build();
                Log.e(TAC, "requiredFiles:" + xmlToJson.toString());
                RequiredFiles entity = JSONUtil.parseObject(xmlToJson.toJson().optString("files"), RequiredFiles.class);
                Log.e("requiredFiles", entity.toString());
                for (RequiredFiles.FileBean fileBean : entity.file) {
                    Log.e("FileBean", fileBean.toString());
                }
                List<RequiredFiles.FileBean> fileBeanList = entity.file;
                for (RequiredFiles.FileBean fileBean : fileBeanList) {
                    //media和layout类型的文件需校验本地MD5
                    if (fileBean.type.equals("media") || fileBean.type.equals("layout")) {
                        //获取本地文件MD5值
                        File file = new File(path + "/wdbo_1/" + fileBean.path);
                        // Canonical paths resolve ".." segments, so an entry whose path leads
                        // outside wdbo_1 is skipped rather than checked or downloaded.
                        if (!isInsideFolder(new File(path + "/wdbo_1/"), file)) {
                            Log.e(TAC, "requiredFiles: skipped path " + fileBean.path);
                            continue;
                        }
                        final String localFilesMd5 = getFileMD5(file);
                        //本地文件MD5和服务器端MD5值比较
                        final String serviceFilesMd5 = fileBean.md5;
                        Log.e("wdbo_debug", "fileMD5:" + localFilesMd5);
                        Log.e("wdbo_debug", "md5:" + serviceFilesMd5);
                        // A missing local file gives "null" from getFileMD5, which never equals a
                        // 32-digit hex hash, so that file is fetched.
                        if (!TextUtils.equals(localFilesMd5, serviceFilesMd5)) {
                            // Requests the whole file in one chunk, from offset "0" with the
                            // advertised size. An exception here ends the loop and goes to fail().
                            getFile(fileBean.id, fileBean.path, fileBean.type, "0", fileBean.size);
                        }
                    } else if (fileBean.type.equals("resource")) {
                        getResource(fileBean.layoutid, fileBean.regionid, fileBean.mediaid);
                    }
                }
            }
            // Also runs when the RequiredFiles call returns nothing, so a sync with nothing listed
            // still goes on to the schedule.
            listener.success();
        } catch (IOException e) {
            listener.fail();
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            listener.fail();
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 监听接口
     */
    public interface SoapListener {
        /**
         * registerDisplay uses success to move on to Schedule and fail to report through its own
         * listener.
         */
        void success();

        void fail();
    }

    /**
     * GetFile文件下载
     */
    public static void getFile(String fileId, String filePath, String fileType, String chunkOffset, String chuckSize) throws Exception {
        final String displayName = SoapUtils.DISPLAYNAME;
        final String hardKey = SoapUtils.HARDWAREKEY;
        Log.e("getFile" + fileId, "displayName:" + displayName + "_1");
        Log.e("getFile" + fileId, "hardwareKey:" + hardKey + "_1");
        SoapObject object = new SoapObject(NAMESPACE, GETFILE);
        object.addProperty("serverKey", SERVERKEY);
        object.addProperty("hardwareKey", hardKey + "_1");
        object.addProperty("fileId", fileId);
        object.addProperty("filePath", filePath);
        object.addProperty("fileType", fileType);
        object.addProperty("chunkOffset", chunkOffset);
        object.addProperty("chuckSize", chuckSize);
        object.addProperty("version", VERSION);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;

        HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);

        try {
            //调用
            httpTransportSE.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Log.e("getFile" + fileId, "" + result.getProperty(0).toString());
                // The first property of the reply is handed to Base642Utils as file content for
                // filePath.
                Base642Utils.base64ToFile(filePath, result.getProperty(0).toString());
            }
        } catch (IOException e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * GetResource获取资源
     */
    public static void getResource(String layoutId, String regionId, String mediaId) {
        final String displayName = SoapUtils.DISPLAYNAME;
        final String hardKey = SoapUtils.HARDWAREKEY;
        Log.e("getResource", "displayName:" + displayName + "_1");
        Log.e("getResource", "hardwareKey:" + hardKey + "_1");
        SoapObject object = new SoapObject(NAMESPACE, GETRESOURCE);
        object.addProperty("serverKey", SERVERKEY);
        object.addProperty("hardwareKey", hardKey + "_1");
        object.addProperty("layoutId", layoutId);
        object.addProperty("regionId", regionId);
        object.addProperty("mediaId", mediaId);
        object.addProperty("version", VERSION);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;

        HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);

        try {
            //调用
            httpTransportSE.call(null, envelope);
            //获取返回的数据
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Log.e("getResource", "" + result.getProperty(0).toString());
            }
        } catch (IOException e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * mediaInventory状态更新
     */
    public static void mediaInventory(String layoutId, String regionId, String mediaId) {
        final String displayName = SoapUtils.DISPLAYNAME;
        final String hardKey = SoapUtils.HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName + "_1");
        Log.e(TAC, "hardwareKey:" + hardKey + "_1");
        SoapObject object = new SoapObject(NAMESPACE, MEDIAINVENTORY);
        object.addProperty("serverKey", SERVERKEY);
        object.addProperty("hardwareKey", hardKey + "_1");
        object.addProperty("layoutId", layoutId + "");
        object.addProperty("regionId", regionId + "");
        object.addProperty("mediaId", mediaId + "");
        object.addProperty("version", VERSION);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;

        HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);

        try {
            //调用
            httpTransportSE.call(null, envelope);
            //获取返回的数据
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Log.e(TAC, "" + result.getProperty(0).toString());
            }
        } catch (IOException e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Schedule播放列表
     */
    public static void Schedule(final RegisterDisplayListener listener) {
        final String displayName = SoapUtils.DISPLAYNAME;
        final String hardKey = SoapUtils.HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName + "_1");
        Log.e(TAC, "hardwareKey:" + hardKey + "_1");
        SoapObject object = new SoapObject(NAMESPACE, SCHEDULE);
        object.addProperty("serverKey", SERVERKEY);
        object.addProperty("hardwareKey", hardKey + "_1");
        object.addProperty("version", VERSION);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;

        HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            //调用
            httpTransportSE.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject result = (SoapObject) envelope.bodyIn;
                //获取返回的数据
                Log.e(TAC, "" + SCHEDULE + ":" + result.getProperty(0).toString());
                // Both "dependants" and "dependents" paths are forced to lists so that a single
                // file under either still maps to a list field in Schedule.
                XmlToJson xmlToJson = new XmlToJson.Builder(result.getProperty(0).toString()).forceList("/schedule/dependants/file").forceList("/schedule/layout/dependents/file").build();
                Log.e(TAC, "" + xmlToJson.toString());
                Schedule entity = JSONUtil.parseObject(xmlToJson.toJson().optString("schedule"), Schedule.class);
                Log.e("wdbo_debug", entity.toString());
                listener.result(true, entity);
            } else {
                listener.fail();
            }
        } catch (IOException e) {
            Log.e(TAC, "" + e.getMessage());
            listener.fail();
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAC, "" + e.getMessage());
            listener.fail();
            e.printStackTrace();
        }
    }

    /**
     * NotifyStatus更新广告状态给CMS
     */
    public static void notifyStatus(final String status, final SoapListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String displayName = SoapUtils.DISPLAYNAME;
                final String hardKey = SoapUtils.HARDWAREKEY;
                Log.e(TAC, "displayName:" + displayName + "_1");
                Log.e(TAC, "hardwareKey:" + hardKey + "_1");
                SoapObject object = new SoapObject(NAMESPACE, NOTIFYSTATUS);
                object.addProperty("serverKey", SERVERKEY);
                object.addProperty("hardwareKey", hardKey + "_1");
                object.addProperty("status", status);
                object.addProperty("version", VERSION);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = object;

                HttpTransportSE httpTransportSE = new HttpTransportSE(SOAP_SERVICEURL);

                try {
                    //调用
                    httpTransportSE.call(null, envelope);
                    //获取返回的数据
                    if (envelope.getResponse() != null) {
                        SoapObject result = (SoapObject) envelope.bodyIn;
                        Log.e(TAC, "" + result.getProperty(0).toString());
                    }
                } catch (IOException e) {
                    Log.e(TAC, "" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAC, "" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Throws IOException when a canonical path cannot be resolved, and requiredFiles handles that
     * as a sync failure.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        // The trailing separator stops a sibling folder from matching the prefix: "/sd/wdbo_10/a"
        // does not start with "/sd/wdbo_1/".
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns the literal text "null" when the path is not a regular file, and a real null when
     * hashing fails; otherwise it returns 32 lowercase hex digits.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return "null";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Hashes the file in 1024-byte blocks, so memory use stays flat whatever the file
            // size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the stream only on failure, since the success path closed it already.
            FileUtils.closeIO(in);
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // BigInteger drops leading zero bytes, and %032x restores them; a digest numerically equal
        // to 15 prints as 31 zeros followed by "f".
        return String.format("%032x", bigInt);
    }

}
