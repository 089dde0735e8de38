package com.zalsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.galsaza.R;
import com.galsaza.action.skin.ResourcesUtils;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.WAApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: skins. The texts, colours and pictures that screens read by name through the skin layer
 * (SkinResourcesUtils, SkinResourcesValue, com.galsaza.action.skin), from the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinResourcesUtilsTest {

	@BeforeClass
	public static void noSpeaker() {
		System.setProperty("start.speaker", "127.0.0.47:49580");
	}

	/** A text is read by its name from the resources; one the app does not hold shows its name. */
	@Test
	public void textsAreReadByNameAndAMissingOneShowsItsName() {
		assertEquals("Cancel", SkinResourcesUtils.resolveString("cancel"));
		assertEquals("Speaker Remote", SkinResourcesUtils.resolveString("app_name"));
		assertEquals("content_No_such_text", SkinResourcesUtils.resolveString("content_No_such_text"));
	}

	/** Brand words are replaced (iPhone, TAVRO), a null holder empties the text, and no name gives "". */
	@Test
	public void brandWordsAreReplacedInTexts() {
		assertEquals("Open the Phone settings", SkinResourcesUtils.resolveString("Open the iPhone settings"));
		assertEquals("App title speaker", SkinResourcesUtils.resolveString("TAVRO speaker"));
		assertEquals("App title app", SkinResourcesUtils.resolveString("TÄVRO app"));
		assertEquals("", SkinResourcesUtils.resolveString("x_IS_NULL_HOLDER"));
		assertEquals("", SkinResourcesUtils.resolveString(null));
	}

	/** Lookups of names the app lacks give their markers; a picture falls back to global_images. */
	@Test
	public void missingNamesGiveMarkersAndPicturesFallBack() {
		assertNull(SkinResourcesValue.getString3("no_such_text"));
		assertEquals(Integer.MIN_VALUE, SkinResourcesValue.getColor2("no_such_color"));
		assertEquals(Color.BLACK, SkinResourcesValue.getColor2("black"));
		assertNotNull("fallback picture", SkinResourcesValue.getDrawable2("no_such_picture"));
		assertFalse(SkinResourcesUtils.hasDrawable("no_such_picture"));
		assertTrue(SkinResourcesUtils.hasDrawable("global_images"));

		View view = new View(WAApplication.instance);
		SkinUpdateAction.applySkinBackground(view, "global_images");
		assertNotNull("skin background set", view.getBackground());
	}

	/** Without a skin the normal text colour is white whatever the resources say; with one it is the resource's. */
	@Test
	public void normalColourIsWhiteOnlyWithoutASkin() {
		SkinColorSessions.setSkinType(0);
		assertEquals(Color.WHITE, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "color_normal"));
		SkinColorSessions.setSkinType(1);
		assertEquals(Color.BLACK, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "color_normal"));
		assertEquals(Color.BLACK, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "no_such_color"));
	}
}
