// Stand-in for Stetho's OkHttp interceptor (com.facebook.stetho), which no registry here serves. The real
// one copies traffic to a desktop browser's developer tools; this one passes every request through unchanged.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
