package com.telmeno.naosdk.api.external;

public interface NAOBeaconReportingListener extends NAOErrorListener {
}
