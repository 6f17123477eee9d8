package com.applovin.sdk;

/**
 * Stand-in for the AppLovin ad SDK: one loaded ad.
 */
public final class AppLovinAd {
}
