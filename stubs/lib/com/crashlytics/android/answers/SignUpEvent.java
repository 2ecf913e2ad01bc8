// Stand-in for the Answers analytics SDK (Crashlytics): the sign-up event.
package com.crashlytics.android.answers;

public class SignUpEvent {
}
