/*
 * Pairs a reportedFromHome flag with the reported id string, both set by the constructor.
 */
package com.torvevo.android.events;

public class ReportedFromHome {
    public boolean reportedFromHome;
    public String reportedId;
    public ReportedFromHome(boolean reportedFromHome, String reportedId){
        this.reportedFromHome=reportedFromHome;
        this.reportedId=reportedId;
    }

}
