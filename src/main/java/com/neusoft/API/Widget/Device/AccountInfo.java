/*
 * Exposes the device's subscriber details as one shared object. Subscriber ID, line number and
 * operator name are read live from the telephony service on each getter call, while balance and
 * tariff lookups are handed to task objects. Each getter stores what it reads in its field before
 * returning it, so a value given to a setter is replaced on the next matching get. Whichever of
 * generateInstance or getDefault runs first creates the instance and fixes its context.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.neusoft.API.common.Dummy;

public class AccountInfo {

	private static AccountInfo instance = null;

	private String phoneUserUniqueId;
	private String phoneOperatorName;
	private String phoneMSISD;
	private Number userAccountBalance;
	private String userSubscriptionType;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object; both tasks receive it.
	 */
	private Handler mHandler = new Handler();
	private Context _context;

	public AccountInfo(Context context) {
		this._context = context;
	}

	public String getPhoneUserUniqueId() {

		TelephonyManager telManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneUserUniqueId = telManager.getSubscriberId();

		return phoneUserUniqueId;
	}

	public void setPhoneUserUniqueId(String phoneUserUniqueId) {
		this.phoneUserUniqueId = phoneUserUniqueId;
	}

	public String getPhoneOperatorName() {
		{
			Log.v("getSimOperatorName", "");
			TelephonyManager mTelephonyManager = (TelephonyManager) _context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only a SIM in the ready state yields a name; absent, locked or otherwise unready SIM
			// states give the empty string.
			if (TelephonyManager.SIM_STATE_READY == mTelephonyManager
					.getSimState()) {
				Log.v("getSimOperatorName", "aaa");

				if (mTelephonyManager.getNetworkOperatorName().equals("")) {
					phoneOperatorName = "";
				} else {
					phoneOperatorName = mTelephonyManager
							.getNetworkOperatorName();
				}

			}

			else {
				phoneOperatorName = "";

			}
		}
		return phoneOperatorName;
	}

	public void setPhoneOperatorName(String phoneOperatorName) {
		this.phoneOperatorName = phoneOperatorName;
	}

	public String getPhoneMSISD() {
		TelephonyManager telManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneMSISD = telManager.getLine1Number();

		return phoneMSISD;
	}

	public void setPhoneMSISD(String phoneMSISD) {
		this.phoneMSISD = phoneMSISD;
	}

	public Number getUserAccountBalance() {
		// A fresh task is built and started on every call, and the returned value comes from that
		// task, not from the userAccountBalance field.
		GetBalancesTask getAccountBalance = new GetBalancesTask(_context,
				mHandler);
		getAccountBalance.start();

		return getAccountBalance.getAccountBalance();
	}

	public void setUserAccountBalance(Number userAccountBalance) {
		this.userAccountBalance = userAccountBalance;
	}

	public String getUserSubscriptionType() {
		// As with the balance, the subscription type comes from a new task each time, not from the
		// userSubscriptionType field.
		GetTariffTask getTariffTask = new GetTariffTask(_context, mHandler);
		getTariffTask.start();
		return getTariffTask.getSubscriptionType();
	}

	public void setUserSubscriptionType(String userSubscriptionType) {
		this.userSubscriptionType = userSubscriptionType;
	}

	public static AccountInfo generateInstance(Context context) {
		if (instance == null) {
			instance = new AccountInfo(context);
		}
		return instance;
	}

	public static AccountInfo getDefault() {
		if (instance == null) {
			Context context = Dummy.context;
			instance = new AccountInfo(context);
		}
		return instance;
	}
}
