/*
 * Describes one download: the source URL, the destination file, byte counts, state and error
 * codes, and integrity hashes. It moves between processes as a Parcelable and is stored as JSON.
 * writeToParcel and the Parcel constructor must use the same field order. toJsonString and the
 * JSON constructor must use the same keys, so a new field needs all four changed. The main
 * constructor builds an apk file name, the destination path and recordId from the game id and
 * name.
 */
package com.alibaba.game.assistant.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.brivovia.library.security.HashUtil;
import cn.brivovia.library.util.StorageUtil;

import com.alibaba.game.assistant.MainApp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDownloadRecord implements Parcelable {

    /**
     * Error state that the main constructor gives a new record; isTerminalError returns false for
     * it.
     */
    public static final int DEFAULT_ERROR_STATE = 100;

    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;

    public static final int FLAG_TRUE = 1;
    public static final int FLAG_FALSE = 0;
    public static final int NO_GAME_ID = -1;

    public static final int DEFAULT_HASH_SIZE = 10;

    public int gameId;
    public String gameName;
    /**
     * Derived by the main constructor from the hashCode of destPath (or of the file name), so two
     * records with the same destination get the same id.
     */
    public int recordId;
    public String appUrl;
    public String destPath;
    public long downloadedBytes;
    public long fileLength;
    public int downloadState;
    public int errorState;
    public int downloadType;
    public String headMd5 = "";
    public String tailCrc = "";
    public int hashSize = DEFAULT_HASH_SIZE;
    public boolean canDownloadInNoWifi = false;

    public int defaultChannel = 0;
    public boolean downloadSuccess = false;

    public static final String TAG = "SimpleDownloadRecord";
    public static final String RECORD_KEY = "download_record";
    public static final String STATE_KEY = "state";
    /**
     * These three share the values 0 to 2 with STATE_INITIAL, STATE_RUNNING and STATE_PAUSED, so a
     * stored number alone does not show which set was meant.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int PROGRESS_MAX = 100;
    /**
     * Error codes are written as group * 100 + offset; for example ERROR_IO is 201 and
     * ERROR_CHECKSUM is 304.
     */
    public static final int ERROR_NETWORK = 2 * 100 + 0;
    public static final int ERROR_IO = 2 * 100 + 1;

    public static final int ERROR_SIZE_MISMATCH = 3 * 100 + 0;
    public static final int ERROR_REDIRECT_LOOP = 3 * 100 + 1;
    public static final int ERROR_FILE_NOT_FOUND = 3 * 100 + 2;
    public static final int ERROR_DISK_FULL = 3 * 100 + 3;
    public static final int ERROR_CORRUPT_FILE = 3 * 100 + 5;

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_INITIAL = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_MERGING = 4;
    public static final int STATE_VERIFYING = 5;
    public static final int STATE_INSTALLING = 6;
    public static final int STATE_INSTALLED = 7;
    public static final int STATE_RETRYING = 8;
    public static final int STATE_WAITING = 9;
    public static final int ERROR_SERVER = 5 * 100 + 1;
    public static final int ERROR_CHECKSUM = 3 * 100 + 4;
    public static final int ERROR_CANCELED_BY_USER = 9 * 100;
    public static final String GAME_ICON_KEY = "gameIcon";

    /**
     * Parcelable needs this creator; it rebuilds a record through the Parcel constructor.
     */
    public static final Creator<SimpleDownloadRecord> CREATOR = new Creator<SimpleDownloadRecord>() {
        @Override
        public SimpleDownloadRecord createFromParcel(Parcel in) {
            return new SimpleDownloadRecord(in);
        }

        @Override
        public SimpleDownloadRecord[] newArray(int size) {
            return new SimpleDownloadRecord[size];
        }
    };

    public SimpleDownloadRecord() {
    }

    public SimpleDownloadRecord(int gameId, String gameName, String appUrl, long fileLength, String headMd5,
            String tailCrc) {
        this.gameId = gameId;
        // The field keeps the name as given; only the local copy below is turned into a file name.
        this.gameName = gameName;
        this.appUrl = appUrl;

        // Names that are not apk file names get a unique apk file name derived from the game id
        if (TextUtils.isEmpty(gameName) || !gameName.endsWith(".apk")) {
            // Example: name "Foo" and id 42 give "Foo_" + hash of "42" + ".apk"; a null name
            // becomes "null_..." because String.format writes null as "null".
            gameName = String.format("%s_%s.apk", gameName, HashUtil.hash(Integer.toString(gameId)));
        }

        // May return null when StorageUtil throws; TextUtils.isEmpty covers that, and recordId
        // then falls back to the file name's hash.
        this.destPath = resolveApkPath(MainApp.getInstance(), gameName);
        this.recordId = TextUtils.isEmpty(this.destPath) ? gameName.hashCode()
                : this.destPath.hashCode();

        this.downloadedBytes = 0;
        this.fileLength = fileLength;
        this.downloadState = 0;
        this.errorState = DEFAULT_ERROR_STATE;
        this.downloadType = 0;
        this.headMd5 = headMd5;
        this.tailCrc = tailCrc;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two booleans travel as
     * single bytes.
     */
    protected SimpleDownloadRecord(Parcel in) {
        gameId = in.readInt();
        gameName = in.readString();
        recordId = in.readInt();
        appUrl = in.readString();
        destPath = in.readString();
        downloadedBytes = in.readLong();
        fileLength = in.readLong();
        downloadState = in.readInt();
        errorState = in.readInt();
        downloadType = in.readInt();
        headMd5 = in.readString();
        tailCrc = in.readString();
        hashSize = in.readInt();
        defaultChannel = in.readInt();
        downloadSuccess = in.readByte() != 0;
        canDownloadInNoWifi = in.readByte() != 0;
    }

    /**
     * Missing keys take the org.json defaults (0, "" or false), so hashSize becomes 0 rather than
     * DEFAULT_HASH_SIZE; a null object keeps the field initialisers instead.
     */
    public SimpleDownloadRecord(JSONObject json) {
        if (json != null) {
            gameId = json.optInt("gameId");
            gameName = json.optString("gameName");
            recordId = json.optInt("id");
            appUrl = json.optString("appUrl");
            destPath = json.optString("appDestPath");
            downloadedBytes = json.optLong("downloadedBytes");
            fileLength = json.optLong("fileLength");
            downloadState = json.optInt("downloadState");
            errorState = json.optInt("errorState");
            downloadType = json.optInt("type");
            headMd5 = json.optString("headMd5");
            tailCrc = json.optString("tailCrc");
            hashSize = json.optInt("hashSize");
            defaultChannel = json.optInt("isDefaultCh");
            downloadSuccess = json.optBoolean("isDownSuccess");
            canDownloadInNoWifi = json.optBoolean("canDownloadInNoWifi");
        }
    }

    /**
     * Runs the main constructor again, so destPath and recordId are worked out afresh and
     * progress, state, hashSize and the Wi-Fi flag start from their defaults rather than being
     * copied.
     */
    public SimpleDownloadRecord(SimpleDownloadRecord simpleDownloadRecord) {
        this(simpleDownloadRecord.gameId, simpleDownloadRecord.gameName, simpleDownloadRecord.appUrl,
                simpleDownloadRecord.fileLength, simpleDownloadRecord.headMd5, simpleDownloadRecord.tailCrc);
    }

    public SimpleDownloadRecord(int gameId, String gameName, String appUrl) {
        // Used for records with no known length or hashes: length 0 and empty hash strings.
        this(gameId, gameName, appUrl, 0, "", "");
    }

    /**
     * A file already in the secondary directory wins. Otherwise the path in the main download
     * directory is returned, whether that file exists or not. null is returned if StorageUtil
     * throws.
     */
    private String resolveApkPath(Context context, String fileName) {

        String apkPath = null;
        try {
            // An existing file in the secondary directory is used as it is
            File dir = StorageUtil.getSecondaryDownloadDir(context);
            if (dir != null) {
                File file = new File(dir, fileName);
                if (file.exists() && file.isFile()) {
                    return file.getAbsolutePath();
                }
            }

            dir = StorageUtil.getDownloadDir(context);
            File file = new File(dir, fileName);
            apkPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    /**
     * True for seven codes: server, file not found, redirect loop, I/O, user cancel, checksum and
     * disk full. Any other value, such as ERROR_NETWORK, ERROR_SIZE_MISMATCH or
     * DEFAULT_ERROR_STATE, gives false.
     */
    public boolean isTerminalError() {
        return errorState == ERROR_SERVER || errorState == ERROR_FILE_NOT_FOUND
                || errorState == ERROR_REDIRECT_LOOP || errorState == ERROR_IO || errorState == ERROR_CANCELED_BY_USER
                || errorState == ERROR_CHECKSUM || errorState == ERROR_DISK_FULL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor; a change on one side misreads every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameId);
        dest.writeString(gameName);
        dest.writeInt(recordId);
        dest.writeString(appUrl);
        dest.writeString(destPath);
        dest.writeLong(downloadedBytes);
        dest.writeLong(fileLength);
        dest.writeInt(downloadState);
        dest.writeInt(errorState);
        dest.writeInt(downloadType);
        dest.writeString(headMd5);
        dest.writeString(tailCrc);
        dest.writeInt(hashSize);
        dest.writeInt(defaultChannel);
        dest.writeByte(downloadSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(canDownloadInNoWifi ? (byte) 1 : (byte) 0);
    }

    /**
     * If a put throws, the exception is printed and whatever keys were already added are still
     * returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("gameName", gameName);
            json.put("id", recordId);
            json.put("appUrl", appUrl);
            json.put("appDestPath", destPath);
            json.put("downloadedBytes", downloadedBytes);
            json.put("fileLength", fileLength);
            json.put("downloadState", downloadState);
            json.put("errorState", errorState);
            json.put("type", downloadType);
            json.put("headMd5", headMd5);
            json.put("tailCrc", tailCrc);
            json.put("hashSize", hashSize);
            json.put("isDefaultCh", defaultChannel);
            json.put("isDownSuccess", downloadSuccess);
            json.put("canDownloadInNoWifi", canDownloadInNoWifi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
