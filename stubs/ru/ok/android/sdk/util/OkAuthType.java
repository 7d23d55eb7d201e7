// Stand-in for the OK (Odnoklassniki) Android SDK, which no registry here serves and whose sign-in goes through
// OK's service: sign-in completes at once with a token made on the device (standin.LocalSignIn).
package ru.ok.android.sdk.util;

public enum OkAuthType {
    NATIVE_SSO, WEBVIEW_OAUTH, ANY
}
