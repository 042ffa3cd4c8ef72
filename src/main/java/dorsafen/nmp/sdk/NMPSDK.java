/*
 * Loads the native nmpsdk library once per process and runs its native init. It then reads the raw
 * "profiles" resource into one string and hands it to DeviceCalibration.setConfiguration, which
 * parses it and calibrates the maximum video bitrate. load may be called again: later calls skip
 * the native load but reread the profiles whenever a context is given.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import dorsafen.nmp.sdk.calibration.DeviceCalibration;

/*****************************************************************************
 * Java part of NMPSDK.
 ****************************************************************************/
public class NMPSDK
{
	private static final String TAG = "NMPSDK";

	private static final String PROFILE_NAME = "profiles";
	private static final String PROFILE_TYPE = "raw";

    public static final String BUILD_PREFIX = "nmp.sdk.android.release.production";
	public static final String BUILD_SUFFIX = "";

    public static final int MAJOR = 4;
    public static final int MEDIUM = 8;
    public static final int MINOR = 0;
    public static final int BAMBOO_BUILD_NUM = 56;
	
	/**
	 * Set only after native_init returns, so a failed library load leaves it false and the next
	 * load call tries again.
	 */
	static private boolean sLoaded = false;
    // Device configuration read from the res/raw/profiles.json file
	static String sConfigJSON = "";

	/*****************************************************************************
	 * load and init.
	 * loads and initialises nmpsdk, then reads the device profiles
	 * \param context used to read the profiles; may be null
	 ****************************************************************************/
	public static void load(final Context context)
	{
		NMPLog.i(TAG, "nmpsdk version: " + NMPSDK.getSdkVersion());

		if (!sLoaded)
		{
			// native_init must come after loadLibrary, because the native method cannot resolve
			// until the library is loaded.
			System.loadLibrary("nmpsdk");
			native_init();
			sLoaded = true;
		}

		if (context == null) {
			return;
		}
		// Read the profiles.json file from res/raw folder
		final Resources resources = context.getResources();
		// getIdentifier returns 0 when the resource is absent. openRawResource then throws
		// Resources.NotFoundException, a RuntimeException that is caught below.
		final int resourceId = resources.getIdentifier(PROFILE_NAME, PROFILE_TYPE, context.getPackageName());
		
		// Cleared first so a failed read leaves an empty string rather than the previous profile,
		// which keeps setConfiguration from running on stale data.
		sConfigJSON = "";
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(resourceId)))) {
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined with their line breaks dropped.
				sConfigJSON += line;
			}
		} catch (IOException e) {
			NMPLog.e(TAG, Arrays.toString(e.getStackTrace()));
    	} catch (RuntimeException e) {
            NMPLog.e(TAG, "The default profiles.json file is missing from res/raw folder.");
        }
        // Only non-empty content triggers calibration. Text read before an IOException is still
        // passed on.
        if (sConfigJSON.length() > 0) {
            DeviceCalibration.setConfiguration(sConfigJSON);
        }
	}

	/* @return the SDK version. */
	public static String getSdkVersion()
	{
		// For example: "nmp.sdk.android.release.production:4.8.0".
		return BUILD_PREFIX + ":" + MAJOR + "." + MEDIUM + "." + MINOR;
	}

    private static native void native_init();
}
