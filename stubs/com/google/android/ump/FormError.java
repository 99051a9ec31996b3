// Stand-in for the consent SDK's error (the SDK is not served); the stand-in never reports one.
package com.google.android.ump;

public interface FormError {
    int getErrorCode();

    String getMessage();
}
