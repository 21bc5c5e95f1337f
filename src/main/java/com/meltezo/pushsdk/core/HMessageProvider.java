package com.meltezo.pushsdk.core;

/**
 * Where a provider that builds its own notifications would take their content from. No provider
 * here uses one (JPushManager ignores it).
 */
public interface HMessageProvider {
}
