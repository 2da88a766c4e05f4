// Stand-in for the CSJ/Pangle ad SDK's CSJAdError, not the real SDK.
package com.bytedance.sdk.openadsdk;

/**
 * No code or message here.
 */
public class CSJAdError {
}
