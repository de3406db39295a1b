/*
 * Pairs an order string with an AliPayService in an immutable object that can be used as an
 * H5PayCallback.
 */
package app.payment;

import com.alipay.sdk.app.H5PayCallback;
import com.torlanix.module.shoppingcart.payment.AliPayService;

public final class H5PayHolder implements H5PayCallback {
    public final String orderInfo;
    public final AliPayService aliPayService;

    /**
     * Stores both references as given, with no null checks.
     */
    public H5PayHolder(String orderInfo, AliPayService aliPayService) {
        this.orderInfo = orderInfo;
        this.aliPayService = aliPayService;
    }
}
