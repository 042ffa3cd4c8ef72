/*
 * Collects CPU facts on a Linux or Android device into three public fields. populateInfo reads
 * /proc/cpuinfo once as text and passes it to the core and NEON parsers, which both look up "key :
 * value" lines through getCPUInfoField. The maximum frequency comes from a separate sysfs file.
 * The core count falls back to counting cpuN directories when cpuinfo has no usable "cpu cores"
 * line. Until populateInfo runs, the fields keep their defaults of 1 core, 0 frequency and no
 * NEON.
 */
package dorsafen.nmp.sdk.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

public class DeviceCPU {

    private static final String TAG = "DeviceCPU";

    private String mCpuInfoPath = "/proc/cpuinfo";
    private String mCpuMaxFrequency = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private String mSysDevicesCpuDir = "/sys/devices/system/cpu/";

	/**
	 * Both flags are evaluated once per instance from the os.arch property. The exact i686 check
	 * is needed because "i686" does not contain "x86", while contains also catches values such as
	 * x86_64.
	 */
	private boolean mOS_ARCH_i686 = System.getProperty("os.arch").contentEquals("i686");
	private boolean mOS_ARCH_x86 = System.getProperty("os.arch").contains("x86");

    /**
     * the num of real CPU.
     */
    public int cores = 1;

    /**
     * the max frequency of real CPU's.
     */
    public float frequency = 0;

    /**
     * whether CPU support NEON, only available in ARM processor.
     */
    public boolean neon = false;

    public DeviceCPU() {
    }

    @Override
    public String toString() {
        return "DeviceCPU : " + "\n"
                + "cores : '" + cores + "'\n"
                + "frequency : '" + frequency + "'\n" 
                + "neon : '" + neon + "'\n";
    }
    
    /*
     * To json format string
     */
    public String toJSONString() {
    	// The JSON is built by hand, with values as unquoted numbers and booleans, e.g.
    	// {"cores":4,"frequency":1.8,"neon":true}.
    	return "{" + "\"cores\":" + cores + ","
    			+ "\"frequency\":" + frequency + ","
    			+ "\"neon\":" + neon
    			+ "}";
    }

    public void populateInfo() {
        String cpuInfo = readCPUinfo(mCpuInfoPath);
        cores = getCpuCores(cpuInfo);
        // The sysfs value is in kHz, so dividing by 1,000,000 gives GHz: 1800000 becomes 1.8. A
        // missing or malformed file gives 0.
        frequency = (float) getCpuFrequency(mCpuMaxFrequency) / 1000000;
        neon = getCpuNeon(cpuInfo);
    }
    
    /*
     * read /proc/cpuinfo
     */
    private String readCPUinfo(String path){
        // Returns an empty string when the file is absent. If reading fails partway, the lines
        // read so far are kept. Each line gets its newline back, which getCPUInfoField relies on
        // to find where a value ends.
        String cpuinfo = "";
        if (new File(path).exists()){
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File(path)));
                String line = null;
                while ((line = br.readLine()) != null) {
                    cpuinfo += (line + "\n");
                }
                br.close();
            } catch (IOException e) {
                NMPLog.e(TAG, " io exception-->> " + e.toString() + ", please check... ");
            }
        }
        return cpuinfo;
    }
    
    /*
     * get cpu cores
     */
    private int getCpuCores(String cpuinfo) {
    	
        int res = getCpuPhysicalCores(cpuinfo);

        // Zero means the cpu cores field was missing or empty, so the count falls back to the cpuN
        // entries under sysfs.
        if (res == 0) {
            res = getCpuLogicCores(mSysDevicesCpuDir);
        }
        return res;
    }

    /*
     * get cpu max frequency
     */
    private int getCpuFrequency(String maxFrequencyPath){
    	String maxfreq = "";
    	if(new File(maxFrequencyPath).exists()){
    		try{
    			BufferedReader br = new BufferedReader(new FileReader(
                        new File(maxFrequencyPath)));
    			String line = null;
    			while ((line = br.readLine()) != null) {
    				// Lines are joined with no separator, so a one-line file parses as is.
    				maxfreq += line;
    			}
    			br.close();
    		}catch(IOException e){
    			NMPLog.e(TAG, " io exception-->> " + e.toString()+", please check... ");
    		}
    	}
    	int res = 0;
    	if(maxfreq != null && !maxfreq.isEmpty()){
    		try{
    			res = Integer.parseInt(maxfreq);
    		}catch(NumberFormatException e){
    			NMPLog.e(TAG, " max frequency format exception, please check...-->> "+ maxfreq);
                NMPLog.e(TAG, e.getMessage());
    		}
    	}
    	NMPLog.d(TAG, " Frequency -->> " + res);
    	return res;
    }
    
    
    /*
     * get cpu support neon
     */
    private boolean getCpuNeon(String cpuinfo) {
        boolean ret = false;

        NMPLog.v(TAG, "Enter");

        // get CPU type
        String archi = getCPUInfoField(cpuinfo, "CPU architecture");
        String feat  = getCPUInfoField(cpuinfo, "Features");
        
        // On x86 builds the result is false whatever the architecture field says; the branches
        // differ only in their log text.
        if(mOS_ARCH_i686 || mOS_ARCH_x86){
        	 if (archi != null) {
        		 if(archi.startsWith("7")){
        			 NMPLog.d(TAG, "Leave with x86 and v7... ");
        			 ret = false;
        		 }else{
        			 NMPLog.d(TAG, "Leave with x86 architecture... ");
        			 ret = false;
        		 }
        	 } else {
        		 NMPLog.e(TAG, "Leave with arch info is null ,x86 architecture... ");
        		 ret = false;
        	 }
        	 return ret;
        }
        
        if (archi == null) {
            NMPLog.e(TAG, "Leave with arch info is null, not x86 architecture... ");
            return false;
        }

        // Other architectures report NEON only when a CPU architecture line exists and the
        // Features line contains the substring neon.
        ret = feat != null && feat.contains("neon");

        NMPLog.v(TAG, "Leave with  " + ret);

        return ret;
    }

    /*
     * get key/value line from cpuinfo
     */
    private String getCPUInfoField(String cpuinfo, String key) {
        // Note the tab in the searching strings
        String str = "\n" + key + "\t: ";
        // Tries the tab form first, e.g. "\ncpu cores\t: 4", then the form without a tab. The
        // leading newline means the key must follow a line break. An empty cpuinfo yields null.
        int idx = cpuinfo.indexOf(str);
        if (idx < 0) {
            str = "\n" + key + ": ";
            idx = cpuinfo.indexOf(str);
            if (idx < 0)
                return null;
        }
        idx += str.length();
        // The value runs up to the next newline, so the example above yields "4".
        return cpuinfo.substring(idx, cpuinfo.indexOf("\n", idx));

    }

    /*
     * get physical cpu cores
     */
    private int getCpuPhysicalCores(String cpuinfo) {
        String cpuCores = null;
        int n_cpuCores = 0;
        cpuCores = getCPUInfoField(cpuinfo, "cpu cores");

        NMPLog.d(TAG, "cpu cores -->> ["+ cpuCores+ "]");
        
        // Returns 0 rather than 1 so that getCpuCores tries the sysfs count. A value that is
        // present but cannot be parsed yields 1 instead.
        if(cpuCores == null || cpuCores.isEmpty()){
        	return 0;
        }
        
        try {
        	n_cpuCores = Integer.parseInt(cpuCores);
        } catch (NumberFormatException e) {
        	NMPLog.e(TAG, " error cpu cores format -->> " + cpuCores);
            NMPLog.e(TAG, e.getMessage());
            n_cpuCores = 1;
        }

        return n_cpuCores;

    }

    /*
     * get logic cpu cores
     */
    private int getCpuLogicCores(String cpuDir){
    	try{
    		class CpuFilter implements FileFilter{
				@Override
				public boolean accept(File pathname) {
					// Matches cpu followed by digits only, so entries such as cpufreq and cpuidle
					// are not counted.
					if(Pattern.matches("cpu[0-9]+", pathname.getName())){
						return true;
					}
					return false;
				}
    		}
    		File dir = new File(cpuDir);
    		// The filter accepts names such as cpu0 or cpu12. If the directory is missing,
    		// listFiles returns null and reading its length throws, so the catch below returns 1.
    		File[] files = dir.listFiles(new CpuFilter());
    		NMPLog.d(TAG, "Logic CPU Count: "+files.length);
    		return files.length;
    	}catch(Exception e){
    		NMPLog.e(TAG, "CPU Count: Failed." + e.getMessage());
    	}
    	return 1;
    }
}
