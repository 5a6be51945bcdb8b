/*
 * Round-trips WalletPaymentMeanData through an Android Parcel under Robolectric and checks that
 * all five constructor values come back, and that the no-argument object's null expiry date stays
 * null.
 */
package com.wl.sips.inapp.sdk.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentMeanDataTest {

	private static WalletPaymentMeanData throughParcel(WalletPaymentMeanData data) {
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of what was
		// just written.
		parcel.setDataPosition(0);
		WalletPaymentMeanData read = WalletPaymentMeanData.CREATOR.createFromParcel(parcel);
		// Returns the parcel to the pool once the copy has been read out.
		parcel.recycle();
		return read;
	}

	@Test
	public void fieldsSurviveAParcelAndANullDateStaysNull() {
		WalletPaymentMeanData read = throughParcel(new WalletPaymentMeanData(new Date(1000), "work", "VISA", 12, "4970##########55"));
		assertEquals(new Date(1000), read.getPanExpiryDate());
		assertEquals("work", read.getPaymentMeanAlias());
		assertEquals("VISA", read.getPaymentMeanBrand());
		assertEquals(12, read.getPaymentMeanId());
		assertEquals("4970##########55", read.getMaskedPan());

		assertNull(throughParcel(new WalletPaymentMeanData()).getPanExpiryDate());
	}
}
