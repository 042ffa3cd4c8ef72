package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *
 *
 *
 *     could be used to filter list of DRMLicense returned by the following methods:
 *     DRMHandler.listLicenses
 *     DRMHandler.removeLicenses
 */
public class DRMLicenseFilter {
    private boolean mExpired;
    private String[] mPrmSyntaxes;

    /**
    * @param isExpired
    *            true if License with expired rights can pass via the filter else false
    */
    public void setExpired(final boolean isExpired) {
         mExpired = isExpired;
    }

     /**
     * @return True if License with expired rights can pass via the filter else False
      *
      *     Accessors method.
     */
    public boolean getExpired() {
        return mExpired;
    }

     /**
     *
     * @param prmSyntaxes
     *            send this array with prmSyntaxe only if PRM of such protocol is liked to pass via
     *            the filter
      *
      *     Accessors method.
     */
    public void setPrmSyntaxes(final String[] prmSyntaxes) {
         mPrmSyntaxes = prmSyntaxes;
    }

     /**
      *
      *     Accessors method.
     * @return null if the filter is not applicable for PRM type or return an array of allowed
     *         protocols
     */
    public String[] getPrmSyntaxes() {
        return mPrmSyntaxes;
    }
}
