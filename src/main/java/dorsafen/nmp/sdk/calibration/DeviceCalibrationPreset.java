/*
 * Chooses a maximum bitrate for the running device from a JSON calibration table. parseJSONData
 * must run first. It reads device-specific entries into a list of maps and generic CPU entries
 * into two tables keyed by core count, one for Neon-capable CPUs and one for the rest, and swaps
 * them in only when the whole parse succeeds. calibrateDevice then tries the specific entries
 * against the android.os.Build identifiers. When none of them yields a bitrate, it falls back to
 * the generic table that best fits the given CPU's core count and frequency, and a result of 0
 * means no entry applied.
 */
package dorsafen.nmp.sdk.calibration;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.info.DeviceCPU;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCalibrationPreset {
    public static final String TAG = "DeviceCalibrationPreset";

    public static final String DEVICE_PROFILES = "DeviceProfiles";
    public static final String SPECIFIC = "Specific";
    public static final String GENERIC = "Generic";

    public static final String DEVICE_MANUFACTURER = "Manufacturer";
    public static final String DEVICE_MODEL = "Model";
    public static final String DEVICE_PRODUCT = "Product";
    public static final String DEVICE_DEVICE = "Device";
    public static final String DEVICE_BOARD = "Board";
    public static final String DEVICE_HARDWARE = "Hardware";
    public static String MAX_BITRATE = "MaxBitRate";

    public static final String CPU_CORES = "CpuCores";
    public static final String CPU_NEON = "Neon";
    public static final String CPU_FREQ = "CpuFreq";

    /**
     * Each map holds the string identifier fields of one Specific entry plus its MaxBitRate as an
     * Integer; list order follows the JSON array and decides which entry wins when several match.
     */
    protected List<Map<String, Object>> mSpecifics = new ArrayList<Map<String, Object>>();
    /**
     * Generic profiles whose Neon value is exactly 1, grouped by CpuCores; each list stays in JSON
     * order until findBitrateByCores sorts it in place.
     */
    protected Map<Integer, List<GenericProfile>> mNeonGenerics = new HashMap<Integer, List<GenericProfile>>();
    /**
     * Generic profiles with any other Neon value, grouped by CpuCores in the same way.
     */
    protected Map<Integer, List<GenericProfile>> mNormalGenerics = new HashMap<Integer, List<GenericProfile>>();

    /**
     * Orders core counts ascending so the generic search can walk from the largest count
     * downwards.
     */
    class SortInteger implements Comparator {
        public int compare(Object a, Object b) {
            int o1 = ((Integer)a).intValue();
            int o2 = ((Integer)b).intValue();
            if(o1 > o2) {
                return 1;
            }
            else if(o1 < o2) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Orders profiles by CPUFreq ascending, returning only the sign of the difference, so the
     * result is always -1, 0 or 1.
     */
    class SortGenericProfile implements Comparator {
        public int compare(Object a, Object b) {
            float c = ((GenericProfile) a).CPUFreq - ((GenericProfile) b).CPUFreq;
            if (c > 0) {
                return 1;
            } else if (c < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Returns false and keeps the current tables when the input is null, has no DeviceProfiles
     * object, or any entry cannot be read; returns true after replacing all three tables.
     */
    public boolean parseJSONData(String jsonData) {
        NMPLog.d(TAG, "Enter with jsonData: " + jsonData);
        if(jsonData == null) {
            NMPLog.e(TAG, "Leave with invalid String");
            return false;
        }

        JSONObject deviceProfiles;
        try {
            JSONObject profiles = new JSONObject(jsonData);
            deviceProfiles = profiles.getJSONObject(DEVICE_PROFILES);
        }
        catch(JSONException e) {
            NMPLog.e(TAG, "Leave with Error fetching DeviceProfiles: " + e);
            return false;
        }

        JSONArray specifics = null, generics = null;
        try {
            specifics = deviceProfiles.optJSONArray(SPECIFIC);
            // Specific is optional, but a missing or non-array Generic throws here; that is only
            // logged, so parsing goes on with whatever specifics were read and with no generics.
            generics = deviceProfiles.getJSONArray(GENERIC);
        } catch(JSONException e) {
            NMPLog.w(TAG, "fetching specifics/genercs array failed " + e);
        }

        List<Map<String, Object>> mNewSpecifics = new ArrayList<Map<String, Object>>();
        if(specifics != null) {
            try {
                for (int i = 0; i < specifics.length(); i++) {
                    JSONObject specific = specifics.getJSONObject(i);
                    Map<String, Object> specificsMap = new HashMap<String, Object>();
                    // org.json's get throws JSONException for an absent key, so every specific
                    // entry must carry all seven keys, and one incomplete entry fails the whole
                    // parse.
                    if(specific.get(DEVICE_MANUFACTURER) != null) {
                        specificsMap.put(DEVICE_MANUFACTURER, specific.getString(DEVICE_MANUFACTURER));
                    }
                    if(specific.get(DEVICE_MODEL) != null) {
                        specificsMap.put(DEVICE_MODEL, specific.getString(DEVICE_MODEL));
                    }
                    if(specific.get(DEVICE_PRODUCT) != null) {
                        specificsMap.put(DEVICE_PRODUCT, specific.getString(DEVICE_PRODUCT));
                    }
                    if(specific.get(DEVICE_DEVICE) != null) {
                        specificsMap.put(DEVICE_DEVICE, specific.getString(DEVICE_DEVICE));
                    }
                    if(specific.get(DEVICE_BOARD) != null) {
                        specificsMap.put(DEVICE_BOARD, specific.getString(DEVICE_BOARD));
                    }
                    if(specific.get(DEVICE_HARDWARE) != null) {
                        specificsMap.put(DEVICE_HARDWARE, specific.getString(DEVICE_HARDWARE));
                    }
                    if(specific.get(MAX_BITRATE) != null) {
                        specificsMap.put(MAX_BITRATE, specific.getInt(MAX_BITRATE));
                    }

                    mNewSpecifics.add(specificsMap);
                }
            }
            catch(JSONException e) {
                NMPLog.e(TAG, "Leave with error parsing device specifics: " + e);
                return false;
            }
        }

        // These locals shadow the fields, so a failure partway through either loop leaves the
        // previously loaded tables untouched.
        Map<Integer, List<GenericProfile>> mNeonGenerics = new HashMap<Integer, List<GenericProfile>>();
        Map<Integer, List<GenericProfile>> mNormalGenerics = new HashMap<Integer, List<GenericProfile>>();
        if(generics != null) {
            try {
                for (int i = 0; i < generics.length(); i++) {
                    JSONObject generic = generics.getJSONObject(i);
                    GenericProfile profile = new GenericProfile();
                    if(generic.get(CPU_CORES) != null) {
                        profile.CPUCores = generic.getInt(CPU_CORES);
                    }
                    if(generic.get(CPU_NEON) != null) {
                        profile.CPUNeon = generic.getInt(CPU_NEON);
                    }
                    if(generic.get(CPU_FREQ) != null) {
                        profile.CPUFreq = generic.getInt(CPU_FREQ);
                    }
                    if(generic.get(MAX_BITRATE) != null) {
                        profile.MaxBitrate = generic.getInt(MAX_BITRATE);
                    }
                    // Example: {CpuCores 4, Neon 1, CpuFreq 1500000000, MaxBitRate 3000} goes into
                    // mNeonGenerics under key 4, while Neon 0 or 2 would send it to
                    // mNormalGenerics.
                    Map<Integer, List<GenericProfile>> table = (profile.CPUNeon == 1) ? mNeonGenerics : mNormalGenerics;
                    List<GenericProfile> profileList = table.get(profile.CPUCores);
                    if(profileList == null) {
                        profileList = new ArrayList<GenericProfile>();
                        table.put(profile.CPUCores, profileList);
                    }

                    profileList.add(profile);
                }
            }
            catch(JSONException e) {
                NMPLog.e(TAG, "Leave with error parsing device generics: " + e);
                return false;
            }
        }

        // All three tables are replaced together, and only after both arrays have parsed.
        mSpecifics = mNewSpecifics;
        this.mNeonGenerics = mNeonGenerics;
        this.mNormalGenerics = mNormalGenerics;
        NMPLog.d(TAG, "Leave");
        return true;
    }

    /**
     * Specific entries take priority. Generics are consulted only when no specific entry matched
     * or the match gave 0, and only if cpu is not null.
     */
    public int calibrateDevice(DeviceCPU cpu) {
        NMPLog.d(TAG, "Enter");

        int max_bitrate = 0;

        if(mSpecifics.size() > 0) {
            max_bitrate = calibrateByDeviceProfile(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.BOARD, Build.HARDWARE);
        }

        if(max_bitrate == 0 && cpu != null) {
            max_bitrate = calibrateByGenericProfile(cpu);
        }

        NMPLog.d(TAG, "Leave with " + max_bitrate);
        return max_bitrate;
    }

    /**
     * Three-way result: 0 when either side is null or empty, so that field neither matches nor
     * rejects; 1 for a case-insensitive match; -1 otherwise.
     */
    protected int compareProfile(final String deviceProfile, final String specificProfile) {
        if(deviceProfile == null || specificProfile == null ||
            deviceProfile.isEmpty() || specificProfile.isEmpty()) {
            return  0; //skip
        }

        return deviceProfile.equalsIgnoreCase(specificProfile) ? 1 : -1; //return -1 if not matched
    }

    /**
     * Returns the MaxBitRate of the first entry, in list order, that contradicts none of the six
     * identifiers and agrees on at least one of them, or 0 if no entry qualifies.
     */
    protected int calibrateByDeviceProfile(final String manufacturer,
                                           final String model,
                                           final String product,
                                           final String device,
                                           final String board,
                                           final String hardware) {
        int max_bitrate = 0;
        for (Map<String, Object> specific : mSpecifics) {
            int c1 = compareProfile(manufacturer, (String)specific.get(DEVICE_MANUFACTURER));
            int c2 = compareProfile(model, (String)specific.get(DEVICE_MODEL));
            int c3 = compareProfile(product, (String)specific.get(DEVICE_PRODUCT));
            int c4 = compareProfile(device, (String)specific.get(DEVICE_DEVICE));
            int c5 = compareProfile(board, (String)specific.get(DEVICE_BOARD));
            int c6 = compareProfile(hardware, (String)specific.get(DEVICE_HARDWARE));

            // Example: an entry with only Manufacturer "Acme" and Model "X1" filled in matches a
            // device reporting "ACME" and "x1" (results 1,1,0,0,0,0). It does not match a device
            // reporting model "X2", because c2 is then -1, and an entry whose fields are all empty
            // never matches.
            if(c1 >= 0 && c2 >= 0 && c3 >= 0 && c4 >= 0 && c5 >= 0 && c6 >= 0 &&
                (c1 != 0 || c2 != 0 || c3 != 0 || c4 != 0 || c5 != 0 || c6 != 0)) {
                max_bitrate = (Integer)specific.get(MAX_BITRATE);
                NMPLog.i(TAG, "Matched device: "+model+", max bitrate: "+max_bitrate);
                break;
            }
        }

        return max_bitrate;
    }

    /**
     * Returns the MaxBitrate of the profile with the highest CPUFreq not above freq, or 0 when
     * every profile is faster than the device. Example: profiles at 1000000000 and 1500000000 with
     * bitrates 2000 and 4000, and a device at 1200000000, give 2000.
     */
    private int findBitrateByCores(int freq, List<GenericProfile> profileList) {
        int bitrate = 0;

        // Sorts the stored list in place, so the table's lists stay ascending after the first
        // call.
        Collections.sort(profileList, new SortGenericProfile());
        for(int i = profileList.size()-1; i >= 0; i--) {
            GenericProfile item = profileList.get(i);
            if(item.CPUFreq <= freq) {
                bitrate = item.MaxBitrate;
                NMPLog.i(TAG, "closet max bitrate " + bitrate);
                break;
            }
        }
        return bitrate;
    }

    /**
     * Tries core-count groups from the largest count not above cpu.cores downwards and returns the
     * first nonzero bitrate. Example: with groups 2, 4 and 8 and a 6-core CPU, it tries 4, then 2
     * if 4 gave 0; groups larger than the CPU's count are never used.
     */
    protected int calibrateByGenericProfile(DeviceCPU cpu) {
        NMPLog.d(TAG, "Enter with cpu " + cpu);
        int max_bitrate = 0;

        // A CPU without Neon uses only the non-Neon table, even when that table is empty and the
        // Neon table is not.
        Map<Integer, List<GenericProfile>> profileTable = cpu.neon ? mNeonGenerics : mNormalGenerics;
        if(profileTable.size() == 0) {
            NMPLog.e(TAG, "Leave with no valid generics profile based on neon/non-neon");
            return  0;
        }

        ArrayList<Integer> coresList = new ArrayList<Integer>(profileTable.keySet() );
        Collections.sort(coresList, new SortInteger());

        // Example: a frequency of 1200 becomes 1200000000, the scale at which CpuFreq values from
        // the JSON are compared.
        int frequency = (int)(cpu.frequency * 1E06F); //to hz
        for(int i = coresList.size() - 1; i >= 0; i--) {
            int cores = coresList.get(i);
            if(cores <= cpu.cores) {
                NMPLog.i(TAG, "closet generic cores " + cores);
                max_bitrate = findBitrateByCores(frequency, profileTable.get(cores));
                if(max_bitrate > 0) {
                    break;
                }
            }
        }

        NMPLog.d(TAG, "Leave with " + max_bitrate);
        return max_bitrate;
    }
}
