// Stand-in for the Answers analytics SDK (Crashlytics): the login event.
package com.crashlytics.android.answers;

public class LoginEvent {
}
