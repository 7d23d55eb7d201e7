// Stand-in for Firebase Dynamic Links (Google servers), which no registry here serves. Nothing reaches the
// network: a link is built on the device as the long dynamic link of its parameters, and a "short" link is that long link.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
