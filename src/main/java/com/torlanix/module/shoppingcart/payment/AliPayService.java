/*
 * A class with no fields or methods, usable only as a type.
 */
package com.torlanix.module.shoppingcart.payment;

public class AliPayService {
}
