package com.torritor.feedbacktool.sdk;

public final class R {
    private R() {}
}
