// Stand-in for the AliPay SDK's H5 pay callback type (no registry serves the SDK).
package com.alipay.sdk.app;

public interface H5PayCallback {
}
