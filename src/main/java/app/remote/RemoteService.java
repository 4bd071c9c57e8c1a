/*
 * Contract of thirteen operations over strings, Bundles, a timestamp and raw List and Map results.
 * The interface holds no logic, so behavior, threading and null handling come entirely from
 * implementations.
 */
package app.remote;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface RemoteService {
    void acknowledge(String p1);

    int countItems(String p1);

    void dispatchRequest(String p1, String p2, Bundle p3);

    List fetchList(String p1, String p2);

    Map fetchMap(String p1, String p2, boolean p3);

    long getTimestamp();

    String getPackageName();

    String getPayload();

    String getSignature();

    String getToken();

    void processBundle(Bundle p1);

    void removeItem(String p1);

    void sendBundle(String p1, String p2, Bundle p3);
}
