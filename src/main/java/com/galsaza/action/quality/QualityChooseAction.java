/*
 * Reads and saves the chosen playback quality as its enum ordinal in a private preferences file,
 * storing a device-dependent default the first time it is read.
 */
package com.galsaza.action.quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.UserPhoneInfo;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class QualityChooseAction {

	/**
	 * When context is null, returns FLUENCY_DEFINITION without reading or writing anything.
	 */
	public static EQuality getQuality(Context context) {

		if (context == null)
			return EQuality.FLUENCY_DEFINITION;

		SharedPreferences sp = context.getSharedPreferences("qualityName",
				Context.MODE_PRIVATE);

		if (sp == null) {
			return EQuality.FLUENCY_DEFINITION;
		}

		// first use: store a default that depends on the phone
		if (!sp.contains("qualityIndex")) {

			// High-end phones get SUPER_DEFINITION and others HIGH_DEFINITION; the choice is
			// committed, so later reads return it even if the phone check would differ.
			if (UserPhoneInfo.isHighEndDevice()) {
				sp.edit().putInt("qualityIndex", EQuality.SUPER_DEFINITION.ordinal()).commit();
				return EQuality.SUPER_DEFINITION;
			}
			
			sp.edit().putInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal()).commit();
			return EQuality.HIGH_DEFINITION;
		}

		int ordinal = sp.getInt("qualityIndex", EQuality.HIGH_DEFINITION.ordinal());

		// Stored values are ordinals, so their meaning depends on EQuality's declaration order,
		// and a stored index outside values() throws ArrayIndexOutOfBoundsException.
		return EQuality.values()[ordinal];

	}

	public static void saveQuality(Context context, EQuality quality) {
		if (context == null)
			return;
		
		SharedPreferences sp = context.getSharedPreferences("qualityName",
				Context.MODE_PRIVATE);
		
		if (sp == null) {
			return;
		}
		
		// quality must be non-null, since calling ordinal() on null throws.
		sp.edit().putInt("qualityIndex", quality.ordinal()).commit();

	}
}
