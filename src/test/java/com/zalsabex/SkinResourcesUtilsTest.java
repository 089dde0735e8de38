package com.zalsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.skin.ResourcesUtils;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: skins. The texts, colours and pictures that screens read by name through the skin layer
 * (SkinResourcesUtils, SkinResourcesValue, com.galsaza.action.skin), from the app's resources,
 * and the skin the user picks on the colour screen, loaded from its skin package.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinResourcesUtilsTest {

	@BeforeClass
	public static void noSpeaker() {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("start.speaker", "127.0.26.13:49623");
		// Skin packages for the colour screen test are read under target/skins.
		System.setProperty("skin.dir", new File("target/skins").getAbsolutePath() + File.separator);
	}

	/** A text is read by its name from the resources; one the app does not hold shows its name. */
	@Test
	public void textsAreReadByNameAndAMissingOneShowsItsName() {
		assertEquals("Cancel", SkinResourcesUtils.resolveString("cancel"));
		assertEquals("Speaker Remote", SkinResourcesUtils.resolveString("app_name"));
		// A name the app holds no text for is returned unchanged.
		assertEquals("content_No_such_text", SkinResourcesUtils.resolveString("content_No_such_text"));
	}

	/** Brand words are replaced (iPhone, TAVRO), a null holder empties the text, and no name gives "". */
	@Test
	public void brandWordsAreReplacedInTexts() {
		assertEquals("Open the Phone settings", SkinResourcesUtils.resolveString("Open the iPhone settings"));
		assertEquals("App title speaker", SkinResourcesUtils.resolveString("TAVRO speaker"));
		// The spelling with Ä is replaced too.
		assertEquals("App title app", SkinResourcesUtils.resolveString("TÄVRO app"));
		// This name always gives an empty text.
		assertEquals("", SkinResourcesUtils.resolveString("x_IS_NULL_HOLDER"));
		assertEquals("", SkinResourcesUtils.resolveString(null));
	}

	/** Lookups of names the app lacks give their markers; a picture falls back to global_images. */
	@Test
	public void missingNamesGiveMarkersAndPicturesFallBack() {
		assertNull(SkinResourcesValue.getString3("no_such_text"));
		// Integer.MIN_VALUE is the marker for a missing colour; a known name gives its real
		// colour.
		assertEquals(Integer.MIN_VALUE, SkinResourcesValue.getColor2("no_such_color"));
		assertEquals(Color.BLACK, SkinResourcesValue.getColor2("black"));
		// getDrawable2 still returns the fallback picture, so only hasDrawable tells whether the
		// name exists.
		assertNotNull("fallback picture", SkinResourcesValue.getDrawable2("no_such_picture"));
		assertFalse(SkinResourcesUtils.hasDrawable("no_such_picture"));
		assertTrue(SkinResourcesUtils.hasDrawable("global_images"));

		View view = new View(WAApplication.instance);
		// A skin background set by name must leave the view with a background.
		SkinUpdateAction.applySkinBackground(view, "global_images");
		assertNotNull("skin background set", view.getBackground());
	}

	/**
	 * The colour screen (ChangeColorActivity, which the device settings menu opens for
	 * setting_color): the skin picked is loaded from its package and previewed in that skin's
	 * colours, and Done stores it and tells the screens. Without a skin (type 0, black) the normal
	 * text colour is white whatever the resources say; with the violet one it is the resource's.
	 */
	@Test
	public void pickedSkinIsPreviewedThenAppliedOnDone() throws Exception {
		// The skin type is stored state that outlives a test. It is set to 0 first because the
		// next assertion depends on having no skin.
		SkinColorSessions.setSkinType(0);
		// With no skin, color_normal reads white even though the resource id given is black.
		assertEquals(Color.WHITE, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "color_normal"));
		final List<Object> told = new ArrayList<Object>();
		// Every message sent to the skin observers is collected. There must be none before Done.
		SkinInstaller.getInstance().addObserver((o, message) -> told.add(message));

		final ChangeColorActivity screen = Robolectric.buildActivity(ChangeColorActivity.class).setup().get();
		// The skin in use cannot be picked again.
		assertFalse("the current skin is not offered", screen.findViewById(R.id.vradiobtn_black).isEnabled());
		screen.findViewById(R.id.vradiobtn_violet).performClick();
		// Picking a skin only previews it; the window background changes once that skin's package
		// is loaded.
		StandInSession.until("violet preview", () -> screen.getWindow().getDecorView().getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor() == 0xFF5B2A86);
		// The title stays white during the preview.
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.vtxt_title)).getCurrentTextColor());
		// The preview alone tells no observer.
		assertTrue(told.isEmpty());

		screen.findViewById(R.id.vbtn_finish).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, SkinColorSessions.getSkinType());
		// Done stores the picked package's name under skin_sharedPref / skin_packname.
		assertEquals("com.galsaza.skin.violet", WAApplication.instance.getSharedPreferences("skin_sharedPref", 0).getString("skin_packname", null));
		// Exactly one message is sent on Done.
		assertEquals(1, told.size());
		assertTrue(told.get(0) instanceof SkinInstaller.SkinMessageObject);
		// With the violet skin, color_normal reads the resource's own colour.
		assertEquals(Color.BLACK, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "color_normal"));
		// A name the skin lacks falls back to the resource id's colour.
		assertEquals(Color.BLACK, ResourcesUtils.getSkinColor(WAApplication.instance, R.color.black, "no_such_color"));
	}
}
