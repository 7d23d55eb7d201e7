// Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app and a map
// renderer that this host lacks: no map is drawn; the map object keeps its markers, camera and listeners.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
