/*
 * Talks to a SOAP 1.1 display-management service over HTTP using ksoap2. Each method builds a
 * request with the server key, the hashed hardware key and the protocol version, posts it to
 * SOAP_SERVICEURL, and reads the first property of the reply. registerDisplay is the entry point:
 * on its own background thread it registers, and when the returned status is "0" it runs
 * requiredFiles synchronously and then, if that succeeds, Schedule, which hands the parsed
 * schedule to the listener. requiredFiles compares each listed media or layout file's MD5 with the
 * copy under the external storage wdbo folder and downloads any mismatch with getFile. Reply XML
 * is turned into JSON by XmlToJson and then parsed into beans. The URL and server key are mutable
 * statics shared by every call.
 */
package com.thl.ad.wdbo;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.thl.ad.wdbo.bean.RegisterDisplay;
import com.thl.ad.wdbo.bean.RequiredFiles;
import com.thl.ad.wdbo.bean.Schedule;
import com.thl.ad.wdbo.utils.Base64Utils;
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

public class SoapUtils {

    public static String SOAP_SERVICEURL = "http://cms.example/xmds.php?v=5";


    /**
     * Every request SoapObject gets this namespace; only the method name differs between calls.
     */
    public static final String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Sent as the version property of every request, matching the v=5 query on the URL.
     */
    public static final String VERSION = "5";
    /**
     * External storage root; requiredFiles resolves server file paths under its wdbo subfolder.
     * Inside getFile, the parameter named path shadows this field.
     */
    private static File path = Environment.getExternalStorageDirectory(); //设置文件路径


    public static final String TAC = "SoapUtils";

    public static final String REGISTERDISPLAY = "RegisterDisplay";

    public static final String REQUIREDFILES = "RequiredFiles";

    public static final String GETFILE = "GetFile";

    public static final String MEDIAINVENTORY = "MediaInventory";

    public static final String GETRESOURCE = "GetResource";

    public static final String NOTIFYSTATUS = "NotifyStatus";

    public static final String SCHEDULE = "Schedule";


    /**
     * Both identity values are computed once, when the class loads, and reused by every request.
     * The display name is the manufacturer text followed directly by the Android ID with no
     * separator; the hardware key is the MD5 of that ID.
     */
    public static final String DISPLAYNAME = Build.MANUFACTURER + DeviceUtils.getAndroidID();
    public static final String HARDWAREKEY = MD5Utils.MD5(DeviceUtils.getAndroidID());

    /**
     * Sent with every request. registerDisplay overwrites it with the stored cms_pass when that
     * preference is non-empty; otherwise this default stays.
     */
    public static String SERVERKEY = "YOUR_SERVER_KEY";



    /**
     * Reads the stored CMS URL and password on the calling thread before the worker starts, so the
     * worker and every later call see the overrides. result(false, null) means the server answered
     * with a status other than "0". fail() covers an empty reply, a network or parse error, or a
     * failure in requiredFiles or Schedule.
     */
    public static void registerDisplay(RegisterDisplayListener mRegisterDisplayListener) {

        String cms_url = DataHelper.getStringSF(Utils.getContext(), "cms_url");
        if (!TextUtils.isEmpty(cms_url))
            SOAP_SERVICEURL = cms_url + "/xmds.php?v=5";
        String cms_pass = DataHelper.getStringSF(Utils.getContext(), "cms_pass");
        if (!TextUtils.isEmpty(cms_pass))
            SERVERKEY = cms_pass;

        // The register, files and schedule steps all block on the network, so they run here in
        // order, off the main thread, and the listener is called from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String soap_serviceurl = SOAP_SERVICEURL;
                int sdkInt = Build.VERSION.SDK_INT;
                String manufacturer = Build.MANUFACTURER;
                String version = Build.VERSION.RELEASE;
                String displayName = DISPLAYNAME;
                String hardwareKey = HARDWAREKEY;
                Log.e(TAC, "displayName:" + displayName);
                Log.e(TAC, "hardwareKey:" + hardwareKey);
                SoapObject mSoapObject = new SoapObject(NAMESPACE, REGISTERDISPLAY);
                mSoapObject.addProperty("serverKey", SERVERKEY);
                mSoapObject.addProperty("hardwareKey", hardwareKey);
                mSoapObject.addProperty("displayName", displayName);
                mSoapObject.addProperty("clientType", "android");
                mSoapObject.addProperty("clientVersion", version);
                mSoapObject.addProperty("clientCode", sdkInt);
                mSoapObject.addProperty("operatingSystem", manufacturer);
                mSoapObject.addProperty("macAddress", DeviceUtils.getMacAddress());
                mSoapObject.addProperty("version", VERSION);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = mSoapObject;
                HttpTransportSE ht = new HttpTransportSE(soap_serviceurl);
                try {
                    // A null SOAPAction is passed, so the call is identified only by the body
                    // element name.
                    ht.call(null, envelope);
                    // An empty response is reported as fail().
                    if (envelope.getResponse() != null) {
                        // The first property of the reply body holds the XML document as text.
                        // forceList makes /files/file parse as a JSON array even when only one
                        // file element is present.
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        Log.e(TAC, "" + object.getProperty(0).toString());
                        XmlToJson xmlToJson = new XmlToJson.Builder(object.getProperty(0).toString()).forceList("/files/file").build();//force some leafs to be collections instead of objects
                        Log.e(TAC, "" + xmlToJson.toString());
                        // Only the display element is mapped to RegisterDisplay, and the result is
                        // also kept in the static AdApplication.registerDisplay.
                        RegisterDisplay registerDisplay = JSONUtil.parseObject(xmlToJson.toJson().optString("display"), RegisterDisplay.class);
                        Log.e("devlog", registerDisplay.toString());
                        AdApplication.registerDisplay = registerDisplay;
                        // A null status throws here and ends in fail() through the catch below.
                        // For status "0" the file sync runs synchronously on this thread, and
                        // Schedule runs only after it reports success, so the schedule is fetched
                        // after local files have been checked.
                        if (registerDisplay.status.equals("0")) {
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
                        }else {
                            mRegisterDisplayListener.result(false,null);
                        }
                    } else {
                        mRegisterDisplayListener.fail();
                    }
                } catch (IOException e) {
                    Log.e(TAC, "" + e.getMessage());
                    mRegisterDisplayListener.fail();
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAC, "" + e.getMessage());
                    mRegisterDisplayListener.fail();
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 返回文件列表
     *
     * @param mSoapListener
     */
    public static void requiredFiles(SoapListener mSoapListener) {
        // Blocks the calling thread for the request and every download it triggers, so it must be
        // called off the main thread, as registerDisplay does. success() is called whenever no
        // exception escapes, even when the reply is empty and nothing is checked. A getFile
        // failure jumps to the catch and reports fail() once, and the remaining files are not
        // processed.
        String displayName = DISPLAYNAME;
        String hardwareKey = HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName);
        Log.e(TAC, "hardwareKey:" + hardwareKey);
        SoapObject mSoapObject = new SoapObject(NAMESPACE, REQUIREDFILES);
        mSoapObject.addProperty("serverKey", SERVERKEY);
        mSoapObject.addProperty("hardwareKey", hardwareKey);
        mSoapObject.addProperty("version", VERSION);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e(TAC, "requiredFiles:" + object.getProperty(0).toString());
                XmlToJson xmlToJson = new XmlToJson.Builder(object.getProperty(0).toString()).build();
                Log.e(TAC, "requiredFiles:" + xmlToJson.toString());
                RequiredFiles requiredFiles = JSONUtil.parseObject(xmlToJson.toJson().optString("files"), RequiredFiles.class);
                Log.e("requiredFiles", requiredFiles.toString());
                // If the parsed bean or its file list is null, the code throws a
                // NullPointerException, which the catch reports as fail().
                List<RequiredFiles.FileBean> list = requiredFiles.file;
                // This first pass only logs each entry; the second pass does the work.
                for (RequiredFiles.FileBean fileBean : list) {
                    Log.e("FileBean", fileBean.toString());
                }
                for (RequiredFiles.FileBean fileBean : list) {
                    // Media and layout entries are files to mirror locally. Resource entries are
                    // fetched by their ids through getResource, and any other type is ignored. A
                    // null type throws and reports fail().
                    if (fileBean.type.equals("media") || fileBean.type.equals("layout")) {
                        File localFile = new File(path + "/wdbo/" + fileBean.path);
                        // isInsideDir compares canonical paths, so a server path such as ../x that
                        // resolves outside the wdbo folder is logged and skipped instead of being
                        // hashed or downloaded.
                        if (fileBean.path == null || !isInsideDir(new File(path + "/wdbo/"), localFile)) {
                            Log.e(TAC, "skip file outside storage dir: " + fileBean.path);
                            continue;
                        }
                        String fileMD5 = getFileMD5(localFile);
                        String md5 = fileBean.md5;
                        Log.e("devlog", "fileMD5:" + fileMD5);
                        Log.e("devlog", "md5:" + md5);
                        // A missing local file hashes to the literal "null", which never matches a
                        // real checksum, so absent files are always fetched. A null from a read
                        // failure does not match either, so that file is fetched again too.
                        if (!TextUtils.equals(fileMD5, md5)) {
                            // The offset is always "0" and the chunk size is the full file size,
                            // so each file is requested in one piece. A failed download ends the
                            // loop and reports fail().
                            getFile(fileBean.id, fileBean.path, fileBean.type, "0", fileBean.size);
                        }
                    } else if (fileBean.type.equals("resource")) {
                        // getResource catches its own errors, so a failed resource fetch neither
                        // stops the loop nor changes the reported result.
                        getResource(fileBean.layoutid, fileBean.regionid, fileBean.mediaid);
                    }
                }
            }
            mSoapListener.success();
        } catch (IOException e) {
            mSoapListener.fail();
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            mSoapListener.fail();
            Log.e(TAC, "" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 获取文件
     */
    public static void getFile(String id, String path, String type, String offset, String size) throws Exception {
        // Declared to throw so that requiredFiles can stop on the first failed download; both
        // catches log and rethrow. Offset and size are sent as the strings given. An empty reply
        // writes nothing and returns normally.
        String displayName = DISPLAYNAME;
        String hardwareKey = HARDWAREKEY;
        Log.e("getFile" + id, "displayName:" + displayName);
        Log.e("getFile" + id, "hardwareKey:" + hardwareKey);
        SoapObject mSoapObject = new SoapObject(NAMESPACE, GETFILE);
        mSoapObject.addProperty("serverKey", SERVERKEY);
        mSoapObject.addProperty("hardwareKey", hardwareKey);
        mSoapObject.addProperty("fileId", id);
        mSoapObject.addProperty("filePath", path);
        mSoapObject.addProperty("fileType", type);
        mSoapObject.addProperty("chunkOffset", offset);
        mSoapObject.addProperty("chuckSize", size);
        mSoapObject.addProperty("version", VERSION);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e("getFile" + id, "" + object.getProperty(0).toString());
                // The reply is base64 text, written to the server's relative path under the
                // storage folder's wdbo, the location that requiredFiles checked.
                Base64Utils.base64ToFile(path, object.getProperty(0).toString());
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
     * 获取资源文件
     */
    public static void getResource(String layoutId, String regionId, String mediaId) {
        // Fetches one resource identified by layout, region and media ids. The reply is only
        // logged, not stored, and every error is caught here, so the caller sees neither success
        // nor failure.
        String displayName = DISPLAYNAME;
        String hardwareKey = HARDWAREKEY;
        Log.e("getResource", "displayName:" + displayName);
        Log.e("getResource", "hardwareKey:" + hardwareKey);
        SoapObject mSoapObject = new SoapObject(NAMESPACE, GETRESOURCE);
        mSoapObject.addProperty("serverKey", SERVERKEY);
        mSoapObject.addProperty("hardwareKey", hardwareKey);
        mSoapObject.addProperty("layoutId", layoutId);
        mSoapObject.addProperty("regionId", regionId);
        mSoapObject.addProperty("mediaId", mediaId);
        mSoapObject.addProperty("version", VERSION);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e("getResource", "" + object.getProperty(0).toString());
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
     * 设备媒体文件列表
     */
    public static void mediaInventory(String layoutId, String regionId, String mediaId) {
        // Prefixing each id with an empty string sends it as text, so a null id goes out as the
        // word null. The reply is only logged, and errors are caught and logged.
        String displayName = DISPLAYNAME;
        String hardwareKey = HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName);
        Log.e(TAC, "hardwareKey:" + hardwareKey);
        SoapObject mSoapObject = new SoapObject(NAMESPACE, MEDIAINVENTORY);
        mSoapObject.addProperty("serverKey", SERVERKEY);
        mSoapObject.addProperty("hardwareKey", hardwareKey);
        mSoapObject.addProperty("layoutId", "" + layoutId);
        mSoapObject.addProperty("regionId", "" + regionId);
        mSoapObject.addProperty("mediaId", "" + mediaId);
        mSoapObject.addProperty("version", VERSION);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e(TAC, "" + object.getProperty(0).toString());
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
     * 获取排期
     */
    public static void Schedule(RegisterDisplayListener mListener) {
        // Runs synchronously on the caller's thread. When called from registerDisplay it runs on
        // the worker thread after requiredFiles succeeds. It is the only place that reports
        // result(true, ...).
        String displayName = DISPLAYNAME;
        String hardwareKey = HARDWAREKEY;
        Log.e(TAC, "displayName:" + displayName);
        Log.e(TAC, "hardwareKey:" + hardwareKey);
        SoapObject mSoapObject = new SoapObject(NAMESPACE, SCHEDULE);
        mSoapObject.addProperty("serverKey", SERVERKEY);
        mSoapObject.addProperty("hardwareKey", hardwareKey);
        mSoapObject.addProperty("version", VERSION);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = mSoapObject;
        HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
        try {
            ht.call(null, envelope);
            if (envelope.getResponse() != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                Log.e(TAC, "Schedule:" + object.getProperty(0).toString());

                // Forcing these two paths to lists keeps the dependants and the layout dependents
                // as JSON arrays even when the schedule carries a single file, so the Schedule
                // bean sees the same shape for one entry or many.
                XmlToJson xmlToJson = new XmlToJson.Builder(object.getProperty(0).toString())
                        .forceList("/schedule/dependants/file")
                        .forceList("/schedule/layout/dependents/file")
                        .build();//force some leafs to be collections instead of objects
                Log.e(TAC, "" + xmlToJson.toString());
                Schedule schedule = JSONUtil.parseObject(xmlToJson.toJson().optString("schedule"), Schedule.class);
                Log.e("devlog", schedule.toString());

                // Success is reported only here; an empty response is reported as fail().
                mListener.result(true, schedule);
            } else {
                mListener.fail();
            }
        } catch (IOException e) {
            Log.e(TAC, "" + e.getMessage());
            mListener.fail();
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAC, "" + e.getMessage());
            mListener.fail();
            e.printStackTrace();
        }
    }


    /**
     * 设备状态更新
     */
    public static void notifyStatus(String status, SoapListener mSoapListener) {
        // Sends the status string on a new thread and returns at once. The reply is only logged,
        // and errors are caught and logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String displayName = DISPLAYNAME;
                String hardwareKey = HARDWAREKEY;
                Log.e(TAC, "displayName:" + displayName);
                Log.e(TAC, "hardwareKey:" + hardwareKey);
                SoapObject mSoapObject = new SoapObject(NAMESPACE, NOTIFYSTATUS);
                mSoapObject.addProperty("serverKey", SERVERKEY);
                mSoapObject.addProperty("hardwareKey", hardwareKey);
                mSoapObject.addProperty("status", status);
                mSoapObject.addProperty("version", VERSION);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = mSoapObject;
                HttpTransportSE ht = new HttpTransportSE(SOAP_SERVICEURL);
                try {
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        SoapObject object = (SoapObject) envelope.bodyIn;
                        Log.e(TAC, "" + object.getProperty(0).toString());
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
     * Canonical paths resolve . and .. segments and symbolic links before the comparison. The
     * separator added to the folder path stops a sibling with the same prefix from matching: with
     * dir /sdcard/wdbo, the path /sdcard/wdbo2/a does not start with /sdcard/wdbo/. If either path
     * cannot be resolved, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /***获取文件Md5**/
    public static String getFileMD5(File file) {
        // Returns the literal text "null" when the path is missing or is a directory, Java null
        // when opening or reading fails, and otherwise the lowercase hex MD5 of the content. The
        // content is read in 1024-byte blocks until read returns -1 at end of file.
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
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeIO(in);
            return null;
        }
        // Signum 1 makes the 16 digest bytes a non-negative number, so a first byte of 0x80 or
        // above does not produce a minus sign in the hex text.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // keep leading zeros so the result is always 32 hex digits
        return String.format("%032x", bigInt);
    }


    /**
     * requiredFiles reports through this: success after the file pass completes, fail on any
     * exception.
     */
    public interface SoapListener {

        void success();

        void fail();
    }

    /**
     * registerDisplay reports through this: result(true, schedule) after a full sync,
     * result(false, null) when the registration status is not "0", and fail() on empty replies or
     * errors. All calls arrive on the worker thread.
     */
    public interface RegisterDisplayListener {
        void result(boolean bool, Schedule result);

        void fail();
    }


}
