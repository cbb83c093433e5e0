/*
 * Starts pages without a control host and checks how the authentication window comes up. It checks
 * its label and button texts, English by LANG or Japanese by the user.language property, and that
 * a page without KEYID fails at start.
 */
package jp.zennoto.Applet.DispURL;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Browser;

public class StartTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gathers label texts and button labels in component order.
	 */
	private static List<String> texts(DispURL applet)
	{
		List<String> t = new ArrayList<String>();
		for (Component c : applet.ap.getComponents()) {
			if (c instanceof Label) t.add(((Label)c).getText());
			if (c instanceof Button) t.add(((Button)c).getLabel());
		}
		return t;
	}

	@Test
	public void pageWithInitSw0ShowsTheWindowWithItsLabels() throws Exception
	{
		// MESSAGE16 replaces one of the window's texts, so "Sign in" must be among them.
		Browser b = AppletPage.open(tmp.getRoot(), "KEYID", "AUTHID", "INITSW", "0", "LANG", "ENGLISH",
				"ACSDRV", tmp.getRoot().getPath(), "MESSAGE16", "Sign in");
		DispURL applet = (DispURL)b.getApplets().nextElement();
		try {
			assertTrue(applet.ap.isShowing());
			List<String> t = texts(applet);
			assertTrue(t.toString(), t.contains("Authentication Tool"));
			assertTrue(t.toString(), t.contains("Drive"));
			assertTrue(t.toString(), t.contains("authentication starts..."));
			assertTrue(t.toString(), t.contains("Sign in"));
		} finally {
			// leave hides the window, which the assertion after the finally checks.
			b.leave();
		}
		assertFalse(applet.ap.isShowing());
	}

	@Test
	public void japaneseLocaleWithoutLangGivesJapaneseLabels() throws Exception
	{
		String lang = System.getProperty("user.language");
		// The property is set only while the page opens and is restored right after. It applies
		// here because LANG is not given.
		System.setProperty("user.language", "ja");
		Browser b;
		try {
			b = AppletPage.open(tmp.getRoot(), "KEYID", "AUTHID", "INITSW", "0", "ACSDRV", tmp.getRoot().getPath());
		} finally {
			System.setProperty("user.language", lang);
		}
		DispURL applet = (DispURL)b.getApplets().nextElement();
		try {
			List<String> t = texts(applet);
			assertTrue(t.toString(), t.contains("認　証　ツ　ー　ル"));
			assertTrue(t.toString(), t.contains("認証"));
		} finally {
			b.leave();
		}
	}

	@Test
	public void pageWithoutKeyIdReportsMessage1() throws Exception
	{
		// Without KEYID the page reports its failure on the status line, shows no window and opens
		// no page.
		Browser b = AppletPage.open(tmp.getRoot(), "INITSW", "0", "LANG", "ENGLISH");
		DispURL applet = (DispURL)b.getApplets().nextElement();
		assertEquals("showStatus Initialization Failed. ", AppletPage.waitLine(b, "showStatus", 0));
		assertFalse(applet.ap.isShowing());
		assertNull(AppletPage.waitLine(b, "showDocument", 0));
	}
}
