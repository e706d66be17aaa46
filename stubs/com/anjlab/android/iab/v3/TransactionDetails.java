// Stand-in for the anjlab in-app billing library, written for this project: details of a purchase
// (none are ever made).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
