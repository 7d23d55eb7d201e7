// Stand-in for Firebase (Google servers), which no registry here serves. Nothing reaches the network:
// see FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
