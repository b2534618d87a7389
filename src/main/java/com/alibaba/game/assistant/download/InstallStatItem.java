/*
 * Parcelable statistics record for a single download or install attempt. It holds the game, URL,
 * size and channel, the result and error code, storage and SD‑card figures, network speed class,
 * install type and the user action that triggered it. The public no‑arg constructor fills every
 * unknown number with -1 and strings with "" or "-1". writeToParcel and the Parcel constructor
 * move the fields in one fixed sequence that differs from the declaration order.
 */
package com.alibaba.game.assistant.download;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallStatItem implements Parcelable {

    /**
     * Values for result; a freshly built item holds NO_RESULT instead, which is -1 and so differs
     * from all three.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_FAILED = 1;

    public static final int RESULT_CANCELLED = 2;

    /**
     * Declares no members, so it only labels installType; nothing limits the values assigned to
     * it.
     */
    @interface InstallType {

    }

    // 自动安装 -- 内部安装器
    public static final int INSTALL_TYPE_SILENT = 0x01;

    // 手动安装 -- 系统安装器
    public static final int INSTALL_TYPE_MANUAL = 0x02;

    // 升级安装
    public static final int INSTALL_TYPE_UPDATE = 0x03;

    /**
     * Like InstallType, a bare marker for userAction with no value checking.
     */
    @interface ActionType {

    }

    // 用户触发下载任务
    public static final int ACTION_START = 0x00;

    /**
     * User action codes continue from ACTION_START in steps of one.
     */
    public static final int ACTION_STOP = 0x01;

    public static final int ACTION_RESUME = 0x02;

    public static final int ACTION_CANCEL = 0x03;

    public static final int ACTION_INSTALL = 0x04;

    /**
     * Codes for errorCode are distinct but not contiguous and mix negative values with a
     * 1000‑range, so compare against the constants rather than by sign or range.
     */
    public static final int ERROR_GENERIC = -100;
    public static final int ERROR_SSL = -104;

    public static final int ERROR_ABORTED = -9;

    public static final int ERROR_NETWORK_TIMEOUT = 1000;
    public static final int ERROR_NETWORK_UNAVAILABLE = 1001;
    public static final int ERROR_UNKNOWN_HOST = -2;
    public static final int ERROR_HTTP_FAILED = 1003;
    public static final int ERROR_SERVER = -112;
    public static final int ERROR_CERTIFICATE = -110;
    public static final int ERROR_REDIRECT = -102;
    public static final int ERROR_SOCKET = -105;
    public static final int ERROR_CONNECTION_RESET = -101;
    public static final int ERROR_SPACE_LOW = -20;
    public static final int ERROR_FILE_NOT_FOUND = 1004;
    public static final int ERROR_DISK_WRITE = -103;
    public static final int ERROR_VERIFY_FAILED = -18;
    public static final int ERROR_PACKAGE_INVALID = -24;
    public static final int ERROR_PARSE_FAILED = -16;
    public static final int ERROR_CANCELLED_BY_USER = -4;
    public static final int ERROR_INTERRUPTED = -22;
    public static final int ERROR_RESOURCE_BUSY = -23;
    public static final int ERROR_STORAGE_FULL = -8;
    public static final int ERROR_INSTALL_BLOCKED = -7;
    public static final int ERROR_COPY_FAILED = -12;
    public static final int ERROR_SIGNATURE_MISMATCH = -113;
    public static final int ERROR_DATA_CORRUPT = -25;
    public static final int ERROR_MEMORY = -13;
    public static final int ERROR_PERMISSION = -3;
    public static final int ERROR_IO = -11;

    /**
     * Default for result, meaning no outcome has been recorded yet.
     */
    public static final int NO_RESULT = -1;

    public int gameId; // 游戏ID

    public String gameUrl; // 游戏下载地址

    public long apkSize; // 游戏包大小

    public String chId; // 下载渠道

    public int result; // [安装结果]

    public int errorCode; // [错误码]

    public String errorMsg; // [错误信息]

    public int cardCount; // SD卡个数

    public long innerAvailSize; // 内置存储可用空间

    public long innerTotalSize; // 内置存储总空间

    public long extAvailSize; // 外置存储可用空间

    public long extTotalSize; // 外置存储总空间

    public long sysAvailSize; // 系统存储可用空间

    public long sysTotalSize; // 系统存储总空间

    public int hasTempFile; // 是否存在临时文件

    public int speedClass; // 网速速度分类

    public boolean isOverWrite; // 下载是否为覆盖安装

    @InstallType
    public int installType; // 安装类型

    @ActionType
    public int userAction; // 用户操作

    /**
     * Defaults: -1 marks each unknown number and "-1" an unknown channel. isOverWrite stays false,
     * installType is manual and userAction is ACTION_START.
     */
    public InstallStatItem() {
        gameId = -1;
        gameUrl = "";
        apkSize = -1;
        chId = "-1";
        result = NO_RESULT;
        // errorCode starts as ERROR_NETWORK_TIMEOUT, not 0, so an item whose error is never set
        // reports that code.
        errorCode = ERROR_NETWORK_TIMEOUT;
        errorMsg = "";
        cardCount = -1;
        innerAvailSize = -1;
        innerTotalSize = -1;
        extAvailSize = -1;
        extTotalSize = -1;
        sysAvailSize = -1;
        sysTotalSize = -1;
        hasTempFile = -1;
        speedClass = -1;
        installType = INSTALL_TYPE_MANUAL;
        userAction = ACTION_START;
    }

    /**
     * Must read exactly the sequence writeToParcel writes. speedClass and isOverWrite come before
     * the sys sizes, and hasTempFile comes last, so a new field must go in the same slot in both
     * methods.
     */
    protected InstallStatItem(Parcel in) {
        gameId = in.readInt();
        gameUrl = in.readString();
        apkSize = in.readLong();
        chId = in.readString();
        result = in.readInt();
        errorCode = in.readInt();
        errorMsg = in.readString();
        cardCount = in.readInt();
        innerAvailSize = in.readLong();
        innerTotalSize = in.readLong();
        extAvailSize = in.readLong();
        extTotalSize = in.readLong();
        speedClass = in.readInt();
        // The boolean travels as a byte; any nonzero value reads as true.
        isOverWrite = in.readByte() != 0;
        sysAvailSize = in.readLong();
        sysTotalSize = in.readLong();
        installType = in.readInt();
        userAction = in.readInt();
        hasTempFile = in.readInt();
    }

    @Override
    public String toString() {

        // One "name:value" pair per line, and every line ends in a newline, including the last.
        StringBuilder sb = new StringBuilder();
        sb.append("GameId:").append(String.valueOf(gameId)).append("\n")
            .append("GameUrl:").append(gameUrl).append("\n")
            .append("ApkSize:").append(String.valueOf(apkSize)).append("\n")
            .append("chId:").append(chId).append("\n")
            .append("result:").append(String.valueOf(result)).append("\n")
            .append("errorCode:").append(String.valueOf(errorCode)).append("\n")
            .append("errorMsg:").append(errorMsg).append("\n")
            .append("cardCount:").append(String.valueOf(cardCount)).append("\n")
            .append("innerAvailSize:").append(String.valueOf(innerAvailSize)).append("\n")
            .append("innerTotalSize:").append(String.valueOf(innerTotalSize)).append("\n")
            .append("sysAvailSize:").append(String.valueOf(sysAvailSize)).append("\n")
            .append("sysTotalSize:").append(String.valueOf(sysTotalSize)).append("\n")
            .append("extAvailSize:").append(String.valueOf(extAvailSize)).append("\n")
            .append("extTotalSize:").append(String.valueOf(extTotalSize)).append("\n")
            .append("speedClass:").append(String.valueOf(speedClass)).append("\n")
            .append("hasTempFile:").append(String.valueOf(hasTempFile)).append("\n")
            .append("isOverWrite:").append(String.valueOf(isOverWrite)).append("\n")
            .append("installType:").append(String.valueOf(installType)).append("\n")
            .append("userAction:").append(String.valueOf(userAction)).append("\n");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write sequence that the Parcel constructor mirrors; a reordering here without the same
        // change there shifts every later field.
        dest.writeInt(gameId);
        dest.writeString(gameUrl);
        dest.writeLong(apkSize);
        dest.writeString(chId);
        dest.writeInt(result);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeInt(cardCount);
        dest.writeLong(innerAvailSize);
        dest.writeLong(innerTotalSize);
        dest.writeLong(extAvailSize);
        dest.writeLong(extTotalSize);
        dest.writeInt(speedClass);
        // Stored as one byte, 1 or 0.
        dest.writeByte((byte) (isOverWrite ? 1 : 0));
        dest.writeLong(sysAvailSize);
        dest.writeLong(sysTotalSize);
        dest.writeInt(installType);
        dest.writeInt(userAction);
        dest.writeInt(hasTempFile);
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<InstallStatItem> CREATOR = new InstallStatItemCreator();
}
