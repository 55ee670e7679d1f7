package com.google.android.ump;

/** Stand-in for the User Messaging Platform (not served here): called members only; consent is REQUIRED until a form has been shown. */
public class FormError {
}
