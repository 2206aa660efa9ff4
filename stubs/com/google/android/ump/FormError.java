// Stand-in for the User Messaging Platform's FormError (the consent SDK is not served here).
// Not the SDK's code.
package com.google.android.ump;

public class FormError {
}
