/* Stand-in for the player SDK's GenericProfile (dorsafen.nmp.sdk.calibration): one generic
 * calibration entry, CPU cores, NEON flag, CPU frequency and the bitrate cap for them. */
package dorsafen.nmp.sdk.calibration;

public class GenericProfile {
    public int CPUCores;
    public int CPUNeon;
    public int CPUFreq;
    public int MaxBitrate;
}
