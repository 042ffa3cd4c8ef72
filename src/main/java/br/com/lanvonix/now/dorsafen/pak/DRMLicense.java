package br.com.lanvonix.now.dorsafen.pak;

import java.util.Date;

/**
 *
 *     a license kept by DRMHandler: the content it opens, when its rights end and when the content
 *     was played for the first time. Dates are kept as milliseconds so the license can be stored
 *     as JSON.
 */
public class DRMLicense {
    private String contentId;
    private String prmSyntax;
    private Long expirationDate;
    private Long firstVisualizationDate;

    DRMLicense(String contentId, String prmSyntax, Long expirationDate) {
        this.contentId = contentId;
        this.prmSyntax = prmSyntax;
        this.expirationDate = expirationDate;
    }

    public String getContentId() {
        return contentId;
    }

    String getPrmSyntax() {
        return prmSyntax;
    }

    /**
     * @return the end of the license rights, or null if the rights do not end.
     */
    public Date getExpirationDate() {
        return expirationDate == null ? null : new Date(expirationDate);
    }

    /**
     * @return true once the expiration date has passed.
     */
    public boolean getExpired() {
        return expirationDate != null && expirationDate <= System.currentTimeMillis();
    }

    /**
     * @return the date of the first playback with this license, or null if it was never played.
     */
    public Date getFirstVisualizationDate() {
        return firstVisualizationDate == null ? null : new Date(firstVisualizationDate);
    }

    void setFirstVisualizationDate(Date date) {
        firstVisualizationDate = date.getTime();
    }
}
