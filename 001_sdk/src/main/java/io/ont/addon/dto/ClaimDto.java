/*
 * Carries the five text fields of a claim: an id, a dapp's name and icon, the issuer and a
 * callback. Each field has a plain getter and setter. Nothing is checked or defaulted, so any
 * field stays null until it is set.
 */
package io.ont.addon.dto;

public class ClaimDto {
    private String id;
    private String dappName;
    private String dappIcon;
    private String issueBy;
    private String callback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDappName() {
        return dappName;
    }

    public void setDappName(String dappName) {
        this.dappName = dappName;
    }

    public String getDappIcon() {
        return dappIcon;
    }

    public void setDappIcon(String dappIcon) {
        this.dappIcon = dappIcon;
    }

    public String getIssueBy() {
        return issueBy;
    }

    public void setIssueBy(String issueBy) {
        this.issueBy = issueBy;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
