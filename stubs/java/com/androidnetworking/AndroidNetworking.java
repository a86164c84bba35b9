// Stands in for Fast Android Networking (not served by any registry): the requests the app builds, sent with OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest("GET", url);
    }

    public static ANRequest post(String url) {
        return new ANRequest("POST", url);
    }

    public static ANRequest upload(String url) {
        return new ANRequest("UPLOAD", url);
    }
}
