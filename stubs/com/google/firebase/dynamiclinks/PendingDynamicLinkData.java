// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (retired service): no link data is ever produced.
package com.google.firebase.dynamiclinks;

public class PendingDynamicLinkData {
    private PendingDynamicLinkData() {
    }
}
