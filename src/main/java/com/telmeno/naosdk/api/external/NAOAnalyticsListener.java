package com.telmeno.naosdk.api.external;

public interface NAOAnalyticsListener extends NAOErrorListener {
}
