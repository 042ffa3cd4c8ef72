/*
 * Keeps the calibrated maximum video bitrate and pushes it to native code. setConfiguration parses
 * profile JSON into a shared preset, gathers this device's CPU information and calls calibrate.
 * calibrate stores the preset's result and sends it to native code only when calibration is
 * enabled and the value is positive. enable resends a stored positive bitrate and disable sends 0,
 * while getMaximumBitrate keeps returning the stored value either way. All state is static, so one
 * setting applies to the whole process.
 */
package dorsafen.nmp.sdk.calibration;

import android.os.Build;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.info.DeviceCPU;

/*****************************************************************************
 * Device Calibration for setting maximum video bitrate
 * 
 *****************************************************************************/

public class DeviceCalibration {

    private static final String TAG = "DeviceCalibration";
    /**
     * Starts as true, so the first calibrate call applies its result at once.
     */
    private static boolean mCalibrationEnabled = true;
    /**
     * Keeps the parsed profile data between setConfiguration and later calibrate calls.
     */
    private static DeviceCalibrationPreset gDevCalPreset = new DeviceCalibrationPreset();
    private static int mCalibratedBitrate;

    /* Calibration enable */
    public static void enable() {
        mCalibrationEnabled = true;
        // Resends only a positive stored bitrate; if no calibration has produced one, native code
        // is left unchanged.
        if (mCalibratedBitrate > 0)
            setCalibrationBitrate(mCalibratedBitrate);
        NMPLog.d(TAG, "leave with : " + mCalibrationEnabled);
    }
    
    /* Calibration disable */
    public static void disable() {
        mCalibrationEnabled = false;
        // Sends 0 to native code but keeps mCalibratedBitrate, so a later enable can restore it.
        setCalibrationBitrate(0);
        NMPLog.d(TAG, "leave with : " + mCalibrationEnabled);
    }
    
    /* Calibration status */
    public static boolean isEnabled() {
        return mCalibrationEnabled;
    }
    
    /* Get calibrated video max bitrate */
    public static int getMaximumBitrate() {
        return mCalibratedBitrate;
    }
    
    /* Read configuration file */
    public static boolean setConfiguration(String profileData) {
       boolean bConfigDataParsed = false;
       // If parsing fails, this returns false and leaves both the preset result and the stored
       // bitrate untouched.
       bConfigDataParsed = gDevCalPreset.parseJSONData(profileData);
       if (bConfigDataParsed) {
          DeviceCPU device = new DeviceCPU();
          device.populateInfo();
          calibrate(device);
       }
       return bConfigDataParsed;
    }
    
    /* Get device information */
    public static String getDeviceIdentifiers() {
        String devIdString;
        // Produces
        // {"DeviceIdentifiers":{"Manufacturer":"…","Model":"…","Product":"…","Device":"…","Board":"…","Hardware":"…"}}
        // with the Build values inserted as they are.
        devIdString =
                "{" + "\"DeviceIdentifiers\":" + "{" + "\"Manufacturer\":" + "\""
                        + android.os.Build.MANUFACTURER + "\"" + ","
                        + "\"Model\":" + "\"" + android.os.Build.MODEL + "\"" + ",\"Product\":"
                        + "\"" + android.os.Build.PRODUCT + "\"" + ",\"Device\":"
                        + "\"" + android.os.Build.DEVICE + "\"" + ",\"Board\":"
                        + "\"" + android.os.Build.BOARD + "\"" + ",\"Hardware\":"
                        + "\"" + android.os.Build.HARDWARE + "\"}}";
        return devIdString;
    }
    
    /* Calibrate the device for setting max video bitrate */
    public static int calibrate(DeviceCPU device) {
        NMPLog.d(TAG, "DeviceCalibrationEnabled : " + mCalibrationEnabled);
        // Stored even while calibration is disabled, so enable can apply it later. A result of 0
        // or less is stored but not sent, so native code keeps its previous bitrate.
        mCalibratedBitrate = gDevCalPreset.calibrateDevice(device);
        if (mCalibrationEnabled && mCalibratedBitrate > 0) {
            NMPLog.i(TAG, "Setting Calibrated Bitrate : " + mCalibratedBitrate);
            setCalibrationBitrate(mCalibratedBitrate);
        }
        NMPLog.d(TAG, "Leave with : " + mCalibratedBitrate);
        return mCalibratedBitrate;
    }
    
    private static native void setCalibrationBitrate(int bitrate);

    /* reset */
    protected static void reset() {
        // Restores the starting state in Java only; nothing is sent to native code here.
        mCalibratedBitrate = 0;
        mCalibrationEnabled = true;
    }
}
