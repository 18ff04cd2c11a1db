/*
 * Drives StreetMapAutomatedActivity through StartTracer's Host, which serves directions from a
 * local server, holds AsyncTasks until it runs them, and records each new Street View position,
 * toast and dialog. Each test builds a Host from start, end and a mode number, and runs tasks
 * until a condition holds or none is left. It then checks map lines and markers, panorama locks
 * and camera, the pause icon, dialogs and toasts. The stub Street View puts a panorama at every
 * 0.001 degree grid node, so each expected position is one of those nodes.
 */
package com.beldenex.streetviewtracer;

import static java.util.List.of;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.beldenex.streetviewtracer.StartTracer.Host;
import com.google.android.gms.ads.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StreetMapAutomatedActivityTest {
	/**
	 * Each point is 0.001 degree north and east of the one before, one grid node away diagonally.
	 */
	private static final LatLng START = new LatLng(52.520, 13.400), MIDDLE = new LatLng(52.521, 13.401),
			END = new LatLng(52.522, 13.402);
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Locked means user navigation, zoom and panning gestures are all off; comparing lists reports
	 * all three at once on failure.
	 */
	private static void assertLocked(StreetViewPanorama panorama, boolean locked) {
		assertEquals(of(!locked, !locked, !locked), of(panorama.isUserNavigationEnabled(),
				panorama.isZoomGesturesEnabled(), panorama.isPanningGesturesEnabled()));
	}

	/**
	 * Returns the drawable resource that the pause item's icon was built from, which tells ic_play
	 * from ic_pause.
	 */
	private static int pauseIcon(Host host) {
		return shadowOf(shadowOf(host.activity).getOptionsMenu().findItem(R.id.pause).getIcon()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheRouteAndOpensStreetViewAtItsFirstPoint() throws Exception {
		Host host = new Host(START, END, 2, false);
		assertTrue(host.runUntilPositions(1));
		PolylineOptions route = host.map().polylines.get(0);
		assertEquals(of(START, MIDDLE, MIDDLE, END), route.getPoints());
		assertEquals(of(Color.RED, 3f), of(route.getColor(), route.getWidth()));
		// Markers are read in the order they were added: start, end, then the pegman, which begins
		// at START.
		Marker start = host.map().markers.get(0), end = host.map().markers.get(1), pegman = host.map().markers.get(2);
		assertEquals(of("Start Location", START, "End location", END, START),
				of(start.getTitle(), start.getPosition(), end.getTitle(), end.getPosition(), pegman.getPosition()));
		assertEquals(of(START), host.positions);
		// 31.5 ± 0.5 matches the bearing from START to MIDDLE: 0.001 degree east is about 0.00061
		// degree of arc at 52.52° latitude, and atan2(0.00061, 0.001) ≈ 31.3°.
		assertEquals(31.5, host.panorama().getPanoramaCamera().bearing, 0.5);
		assertLocked(host.panorama(), true);
		assertTrue(host.panorama().isStreetNamesEnabled());
	}

	// The route heads west-north-west, so each segment's box must reach west of its first point.
	@Test
	public void tracingWalksEachSegmentPausesAtTheEndAndRestartsFromTheFirstPoint() throws Exception {
		LatLng start = new LatLng(52.520, 13.404), last = new LatLng(52.521, 13.399);
		Host host = new Host(start, new LatLng(52.522, 13.400), 0, false);
		host.runUntil(() -> false);
		assertEquals(of(start, new LatLng(52.520, 13.403), new LatLng(52.520, 13.402), new LatLng(52.520, 13.401),
				new LatLng(52.521, 13.402), new LatLng(52.522, 13.402), new LatLng(52.521, 13.402),
				new LatLng(52.521, 13.401), new LatLng(52.521, 13.400), last), host.positions);
		assertEquals(of("Reached Destination."), host.toasts);
		assertEquals(R.drawable.ic_play, pauseIcon(host));
		assertEquals(of(last, last), of(host.map().markers.get(2).getPosition(), host.map().getCameraPosition().target));

		shadowOf(host.activity).clickMenuItem(R.id.pause);
		// Ten positions were recorded before play, so the eleventh is the first one after it, and
		// it must be start again.
		assertTrue(host.runUntilPositions(11));
		assertEquals(start, host.positions.get(10));
		assertEquals(R.drawable.ic_pause, pauseIcon(host));

		// A dead end in the box is left for the next segment; the UI thread does not wait for the step.
		long before = System.nanoTime();
		host.activity.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], start, "end"));
		assertTrue(System.nanoTime() - before < 400_000_000L);
	}

	@Test
	public void pauseLetsTheUserWalkAndContinueGoesBackToTheLastAutomatedPosition() throws Exception {
		Host host = new Host(START, END, 0, false);
		host.runUntilPositions(1);
		shadowOf(host.activity).clickMenuItem(R.id.pause);
		assertEquals(R.drawable.ic_play, pauseIcon(host));
		assertLocked(host.panorama(), false);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Navigation Paused."));
		host.runUntil(() -> false); // the step under way arrives while paused
		host.panorama().setPosition("52.521,13.401"); // the user walks east
		host.runUntil(() -> false);
		PolylineOptions trail = host.map().polylines.get(host.map().polylines.size() - 1);
		// The gray trail is START, then the node the queued step reached while paused, then the
		// user's node one step east.
		assertEquals(of(START, new LatLng(52.521, 13.4), new LatLng(52.521, 13.401)), trail.getPoints());
		assertEquals(of(Color.GRAY, 5f), of(trail.getColor(), trail.getWidth()));

		shadowOf(host.activity).clickMenuItem(R.id.pause);
		assertEquals(R.drawable.ic_pause, pauseIcon(host));
		assertLocked(host.panorama(), true);
		// Three positions precede continuing, so the fourth, at index 3, is the first one after
		// it.
		assertTrue(host.runUntilPositions(4));
		assertEquals(START, host.positions.get(3));
	}

	@Test
	public void noRouteForTheModeAsksForAnotherMode() throws Exception {
		new Host(START, END, 3, false).runUntil(() -> false);
		// The message must match exactly, including its trailing space; mode 3 yields the transit
		// wording.
		assertEquals("transit path not available between selected locations. Please select different tracing mode. ",
				Host.dialog());
	}

	@Test
	public void noInternetSendsNoRequest() throws Exception {
		// A null active network leads to the connection dialog, and the empty polyline list shows
		// that no route was drawn.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host host = new Host(START, END, 0, false);
		host.runUntil(() -> false);
		assertEquals("Unable to start Street View. Please check the internet connection.", Host.dialog());
		assertTrue(host.map().polylines.isEmpty());
	}

	// An unknown mode falls back to walking; the directions service refuses any other name.
	@Test
	public void noStreetViewAtThePositionStopsTracing() throws Exception {
		// This point lies halfway between grid nodes on both axes, about 56 m north-south and 34 m
		// east-west from each, so roughly 65 m from the nearest node, beyond the stub's default 50
		// m radius.
		Host host = new Host(new LatLng(52.5205, 13.4005), END, 9, false);
		host.runUntil(() -> false);
		assertEquals("Street View is not available for this location. Automated street view tracing is stopped.",
				Host.dialog());
		assertEquals(1, host.map().polylines.size());
	}

	@Test
	public void aboutShowsTheContact() throws Exception {
		shadowOf(new Host(START, END, 0, false).activity).clickMenuItem(R.id.action_settings);
		ShadowAlertDialog about = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("About Street View Tracer", about.getTitle());
		assertTrue(about.getMessage().toString().startsWith("For any questions"));
	}

	@Test
	public void adsAreShownOnlyToUnpaidUsers() throws Exception {
		Host unpaid = new Host(START, END, 0, false);
		assertNotNull(((AdView) unpaid.activity.findViewById(R.id.adView)).request);
		// Destroying the activity shows the interstitial to an unpaid user.
		unpaid.controller.destroy();
		assertTrue(ReflectionHelpers.<InterstitialAd>getField(unpaid.activity, "interstitial").shown);

		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		PackageInfo paidApp = new PackageInfo();
		paidApp.packageName = context.getString(R.string.PaidAppPackageName);
		paidApp.signatures = new Signature[] {new Signature("c0ffee")};
		// Giving this app and the installed PaidAppPackageName package the same signatures marks
		// the user as paid, so no banner request is made and no interstitial loads.
		packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = paidApp.signatures;
		packages.installPackage(paidApp);
		Host paid = new Host(START, END, 0, false);
		assertNull(((AdView) paid.activity.findViewById(R.id.adView)).request);
		assertFalse(ReflectionHelpers.<InterstitialAd>getField(paid.activity, "interstitial").isLoaded());
	}

	@Test
	public void followingThePegmanKeepsTheUsersZoom() throws Exception {
		Host host = new Host(START, END, 0, false);
		host.runUntilPositions(1);
		host.map().animateCamera(CameraUpdateFactory.newLatLngZoom(START, 18)); // the user zooms in
		host.runUntilPositions(2);
		// The map follows the pegman to its new position but keeps zoom 18 rather than resetting
		// it.
		assertEquals(host.positions.get(1), host.map().getCameraPosition().target);
		assertEquals(18, host.map().getCameraPosition().zoom, 0);
	}

	@Test
	public void closestLinkIsFoundAcrossNorth() {
		// 350 - 10 = 340, which wraps to 360 - 340 = 20, the short way across north.
		assertEquals(20, StreetMapAutomatedActivity.findNormalizedDifference(10, 350), 0.001);
		StreetViewPanoramaLink[] links = {new StreetViewPanoramaLink("east", 90), new StreetViewPanoramaLink("north", 0)};
		// At 340 the north link differs by 20 and the east link by 110; at 120 east differs by 30
		// and north by 120.
		assertEquals("north", StreetMapAutomatedActivity.findClosestLinkToBearing(links, 340).panoId);
		assertEquals("east", StreetMapAutomatedActivity.findClosestLinkToBearing(links, 120).panoId);
	}
}
