/*
 * Stand-in for the legacy in-app billing AIDL interface (com.android.vending.billing), which no
 * registry here serves. The app only declares a field of this type (activity/ui/Home), so the
 * interface carries no methods.
 */
package com.android.vending.billing;

import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
}
