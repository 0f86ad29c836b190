/*
 * Keeps the last known account balance and a validity flag in static fields that the whole process
 * shares. GetBalancesTask writes both while it parses a balance reply, and other code reads them
 * through getUserAccountBalance and getBalanceIsValid. getDefault only creates the single
 * instance, and none of the static members depend on it.
 */
package com.neusoft.API.Widget.Device;

import android.util.Log;

public class GetBalancesInterface {
	private static final String TAG = "GetBalancesInterface";
	
	// 9.221120237041091E18 is the sentinel for "no balance known"; setBalance ignores it
	private static double mUserAccountBalance = 9.221120237041091E18;
	/**
	 * Starts false and changes only through setBalanceIsValid.
	 */
	private static boolean balanceIsValid = false;
	
	private static GetBalancesInterface instance = null;
	
	
	public static GetBalancesInterface getDefault() {
	       if (instance == null) {
	           instance = new GetBalancesInterface();
	      }
	       return instance;
	    }
	public static double getUserAccountBalance() {
		return mUserAccountBalance;
	}
	public static void setBalance(double userAccountBalance) {
		if (userAccountBalance != 9.221120237041091E18) {
			mUserAccountBalance = userAccountBalance;
		}		
	}
	public static boolean getBalanceIsValid() {
		 Log.d(TAG,"get BalanceIsValid = "+balanceIsValid);
		return balanceIsValid;
	}
	public static void setBalanceIsValid(boolean balanceIsValid) {
		GetBalancesInterface.balanceIsValid = balanceIsValid;
	}
}
