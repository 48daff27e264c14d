/*
 * Captures a snapshot of the device: build properties, display density and a text dump of the
 * media codecs it supports. The field initializers copy android.os.Build values first, then the
 * constructor reads display metrics from the given Context and builds the codec text by walking
 * MediaCodecList. equals and hashCode cover every field, comparing floats bitwise, and the setters
 * can overwrite any captured value afterwards.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.DisplayMetrics;

@Keep
public class HwInfo {
    /**
     * Field initializers run before the constructor body, so all Build values are set before
     * display metrics and codecs are read.
     */
    String manufacturer      = android.os.Build.MANUFACTURER;

    String brand             = android.os.Build.BRAND;

    String model             = android.os.Build.MODEL;

    String board             = android.os.Build.BOARD;

    String hardware          = android.os.Build.HARDWARE;

    String bootloader        = android.os.Build.BOOTLOADER;

    String user              = android.os.Build.USER;

    String host              = android.os.Build.HOST;

    String release           = android.os.Build.VERSION.RELEASE;

    int sdkInt               = android.os.Build.VERSION.SDK_INT;

    String id                = android.os.Build.ID;

    /**
     * Build.TIME is in milliseconds since the Unix epoch.
     */
    long buildTime           = android.os.Build.TIME;

    String fingerprint       = android.os.Build.FINGERPRINT;

    /**
     * xdpi and ydpi are physical pixels per inch along each axis; density is the logical scale
     * factor, 1.0 at 160 dpi.
     */
    float xdpi;

    float ydpi;

    float density;

    /**
     * Newline-separated text produced by dumpCodecs; see the format notes there.
     */
    String codecs;
    private static final String NEWLINE = "\n";

    public boolean canEqual(Object other) {
        return other instanceof HwInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HwInfo)) {
            return false;
        }
        HwInfo other = (HwInfo) o;
        // The primitive fields are checked first. Float.compare treats NaN as equal to NaN and 0.0
        // as different from -0.0, unlike ==.
        if (!other.canEqual(this) || getSdkInt() != other.getSdkInt() || getBuildTime() != other.getBuildTime() || Float.compare(getXdpi(), other.getXdpi()) != 0 || Float.compare(getYdpi(), other.getYdpi()) != 0 || Float.compare(getDensity(), other.getDensity()) != 0) {
            return false;
        }
        String this_manufacturer = getManufacturer();
        String other_manufacturer = other.getManufacturer();
        if (this_manufacturer == null ? other_manufacturer != null : !this_manufacturer.equals(other_manufacturer)) {
            return false;
        }
        String this_brand = getBrand();
        String other_brand = other.getBrand();
        if (this_brand == null ? other_brand != null : !this_brand.equals(other_brand)) {
            return false;
        }
        String this_model = getModel();
        String other_model = other.getModel();
        if (this_model == null ? other_model != null : !this_model.equals(other_model)) {
            return false;
        }
        String this_board = getBoard();
        String other_board = other.getBoard();
        if (this_board == null ? other_board != null : !this_board.equals(other_board)) {
            return false;
        }
        String this_hardware = getHardware();
        String other_hardware = other.getHardware();
        if (this_hardware == null ? other_hardware != null : !this_hardware.equals(other_hardware)) {
            return false;
        }
        String this_bootloader = getBootloader();
        String other_bootloader = other.getBootloader();
        if (this_bootloader == null ? other_bootloader != null : !this_bootloader.equals(other_bootloader)) {
            return false;
        }
        String this_user = getUser();
        String other_user = other.getUser();
        if (this_user == null ? other_user != null : !this_user.equals(other_user)) {
            return false;
        }
        String this_host = getHost();
        String other_host = other.getHost();
        if (this_host == null ? other_host != null : !this_host.equals(other_host)) {
            return false;
        }
        String this_release = getRelease();
        String other_release = other.getRelease();
        if (this_release == null ? other_release != null : !this_release.equals(other_release)) {
            return false;
        }
        String this_id = getId();
        String other_id = other.getId();
        if (this_id == null ? other_id != null : !this_id.equals(other_id)) {
            return false;
        }
        String this_fingerprint = getFingerprint();
        String other_fingerprint = other.getFingerprint();
        if (this_fingerprint == null ? other_fingerprint != null : !this_fingerprint.equals(other_fingerprint)) {
            return false;
        }
        String this_codecs = getCodecs();
        String other_codecs = other.getCodecs();
        if (this_codecs == null ? other_codecs != null : !this_codecs.equals(other_codecs)) {
            return false;
        }
        return true;
    }

    public String getBoard() {
        return this.board;
    }

    public String getBootloader() {
        return this.bootloader;
    }

    public String getBrand() {
        return this.brand;
    }

    public long getBuildTime() {
        return this.buildTime;
    }

    public String getCodecs() {
        return this.codecs;
    }

    public float getDensity() {
        return this.density;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public String getHardware() {
        return this.hardware;
    }

    public String getHost() {
        return this.host;
    }

    public String getId() {
        return this.id;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getModel() {
        return this.model;
    }

    public String getRelease() {
        return this.release;
    }

    public int getSdkInt() {
        return this.sdkInt;
    }

    public String getUser() {
        return this.user;
    }

    public float getXdpi() {
        return this.xdpi;
    }

    public float getYdpi() {
        return this.ydpi;
    }

    @Override
    public int hashCode() {
        int i;
        int result2 = getSdkInt() + 59;
        long $buildTime = getBuildTime();
        // buildTime is folded to an int by XORing its high and low 32 bits, the same result as
        // Long.hashCode; floats go in as their raw bit patterns.
        int result3 = (((((((result2 * 59) + ((int) ($buildTime ^ ($buildTime >>> 32)))) * 59) + Float.floatToIntBits(getXdpi())) * 59) + Float.floatToIntBits(getYdpi())) * 59) + Float.floatToIntBits(getDensity());
        String $manufacturer = getManufacturer();
        int result4 = (result3 * 59) + ($manufacturer == null ? 43 : $manufacturer.hashCode());
        String $brand = getBrand();
        int result5 = (result4 * 59) + ($brand == null ? 43 : $brand.hashCode());
        String $model = getModel();
        int result6 = (result5 * 59) + ($model == null ? 43 : $model.hashCode());
        String $board = getBoard();
        int result7 = (result6 * 59) + ($board == null ? 43 : $board.hashCode());
        String $hardware = getHardware();
        int result8 = (result7 * 59) + ($hardware == null ? 43 : $hardware.hashCode());
        String $bootloader = getBootloader();
        int result9 = (result8 * 59) + ($bootloader == null ? 43 : $bootloader.hashCode());
        String $user = getUser();
        int result10 = (result9 * 59) + ($user == null ? 43 : $user.hashCode());
        String $host = getHost();
        int result11 = (result10 * 59) + ($host == null ? 43 : $host.hashCode());
        String $release = getRelease();
        int result12 = (result11 * 59) + ($release == null ? 43 : $release.hashCode());
        String $id = getId();
        int result13 = (result12 * 59) + ($id == null ? 43 : $id.hashCode());
        String $fingerprint = getFingerprint();
        int result14 = (result13 * 59) + ($fingerprint == null ? 43 : $fingerprint.hashCode());
        String $codecs = getCodecs();
        int i2 = result14 * 59;
        if ($codecs != null) {
            i = $codecs.hashCode();
        } else {
            i = 43;
        }
        return i2 + i;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setBootloader(String bootloader) {
        this.bootloader = bootloader;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBuildTime(long buildTime) {
        this.buildTime = buildTime;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setXdpi(float xdpi) {
        this.xdpi = xdpi;
    }

    public void setYdpi(float ydpi) {
        this.ydpi = ydpi;
    }

    public String toString() {
        return "HwInfo(manufacturer=" + getManufacturer() + ", brand=" + getBrand() + ", model=" + getModel() + ", board=" + getBoard() + ", hardware=" + getHardware() + ", bootloader=" + getBootloader() + ", user=" + getUser() + ", host=" + getHost() + ", release=" + getRelease() + ", sdkInt=" + getSdkInt() + ", id=" + getId() + ", buildTime=" + getBuildTime() + ", fingerprint=" + getFingerprint() + ", xdpi=" + getXdpi() + ", ydpi=" + getYdpi() + ", density=" + getDensity() + ", codecs=" + getCodecs() + ")";
    }

    public HwInfo(Context context) {
        // The Context must be non-null; only its resources' display metrics are read.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.xdpi = dm.xdpi;
        this.ydpi = dm.ydpi;
        this.density = dm.density;
        // Queries every codec's capabilities, so creating an HwInfo does that work on the calling
        // thread.
        this.codecs = dumpCodecs();
    }

    // Lists every supported codec type; for the known video types adds encoded
    // profile/level and color format values, capabilities and the decoder chosen per type.
    private static String dumpCodecs() {
        // Separates values on a codec's detail line; NEWLINE starts each new entry.
        String sep = " ";
        String result = "";
        // Both loops below use a fixed bound of 5, so this array must keep exactly five entries.
        String[] mimes = {"video/avc", "video/hevc", "video/av01", "video/x-vnd.on2.vp8", "video/x-vnd.on2.vp9"};
        // Flag 0 is MediaCodecList.REGULAR_CODECS, the codecs usable for ordinary buffer-based
        // encoding or decoding.
        MediaCodecList mci = new MediaCodecList(0);
        MediaCodecInfo[] infos = mci.getCodecInfos();
        for (MediaCodecInfo cmci : infos) {
            for (String m : cmci.getSupportedTypes()) {
                // Every supported type of every codec, encoder or decoder, gets its own line,
                // whether or not it is in the list of five.
                result = result + NEWLINE + m;
                int i = 0;
                while (i < 5) {
                    // The five types are distinct, so a given type matches at most one entry and
                    // adds at most one detail block.
                    if (m.equalsIgnoreCase(mimes[i])) {
                        result = result + NEWLINE + cmci.getName() + NEWLINE;
                        MediaCodecInfo.CodecCapabilities cc = cmci.getCapabilitiesForType(mimes[i]);
                        for (MediaCodecInfo.CodecProfileLevel chml : cc.profileLevels) {
                            // Integer division truncates. For profile 8 and level 512: 16 XOR 256
                            // = 272, giving " 110", then 256 gives " 100".
                            result = result + sep + Integer.toHexString((chml.profile * 2) ^ (chml.level / 2)) + sep + Integer.toHexString(chml.level / 2);
                        }
                        for (int color : cc.colorFormats) {
                            // For color format 21: 64 + 21/2 = 64 + 10 = 74, written as " 4a".
                            result = result + sep + Integer.toHexString(64 + (color / 2));
                        }
                        String result2 = result + sep + cmci.isHardwareAccelerated();
                        MediaCodecInfo.VideoCapabilities vivc = cc.getVideoCapabilities();
                        // The frame-rate, bitrate, width and height ranges are appended through
                        // their toString output.
                        result = result2 + sep + vivc.getSupportedFrameRates() + sep + vivc.getBitrateRange() + sep + vivc.getSupportedWidths() + sep + vivc.getSupportedHeights();
                    }
                    i++;
                }
            }
        }
        for (int i2 = 0; i2 < 5; i2++) {
            // A 1280x720 request per type with low-latency and allow-frame-drop set and priority
            // 0, which MediaFormat defines as real-time.
            MediaFormat dmf = MediaFormat.createVideoFormat(mimes[i2], 1280, 720);
            dmf.setInteger("low-latency", 1);
            dmf.setInteger("allow-frame-drop", 1);
            dmf.setInteger("priority", 0);
            // findDecoderForFormat returns null when no decoder fits, and string concatenation
            // writes that line as "null".
            result = result + NEWLINE + mci.findDecoderForFormat(dmf);
        }
        return result;
    }
}
