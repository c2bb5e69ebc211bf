package com.daldalor.msal;

public enum  AADResource {
    graph, server
}
