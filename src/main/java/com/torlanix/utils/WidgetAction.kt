/*
 * Actions a widget launch can ask the main page to run.
 */
package com.torlanix.utils

enum class WidgetAction {
    ShowMemberBarcode,
    SetInvoiceCarrier,
}
