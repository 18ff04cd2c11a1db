package com.beldenex.streetviewtracer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.sun.net.httpserver.HttpServer;

import directions.DirectionsServer;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * The start: launches StreetMapAutomatedActivity as the host does, with -Dstart=LAT,LNG -Dend=LAT,LNG
 * -Dmode=N, and prints what it shows until it stops. Its Host does the same for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTracer {
	@Test
	public void run() throws Exception {
		Host host = new Host(latLng("start"), latLng("end"), Integer.getInteger("mode", 0), true);
		host.runUntil(() -> false);
		for (PolylineOptions line : host.map().polylines) {
			System.out.printf("map line: colour %08x, width %.0f, %s%n", line.getColor(), line.getWidth(), line.getPoints());
		}
		for (Marker marker : host.map().markers) {
			System.out.println("map marker: " + marker.getTitle() + " at " + marker.getPosition());
		}
	}

	private static LatLng latLng(String property) {
		String[] parts = System.getProperty(property).split(",");
		return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
	}

	/**
	 * Serves the directions stand-in on this machine, starts the activity with the route's extras, and
	 * runs its tasks, noting each Street View position reached, toast and dialog.
	 */
	static final class Host {
		private static HttpServer server;
		final ActivityController<StreetMapAutomatedActivity> controller;
		final StreetMapAutomatedActivity activity;
		final List<LatLng> positions = new ArrayList<>();
		final List<String> toasts = new ArrayList<>();
		// AsyncTasks wait here until runUntil runs them, so nothing happens behind its back.
		private final ArrayDeque<Runnable> background = new ArrayDeque<>();
		private final boolean print;
		private StreetViewPanoramaLocation lastLocation;
		private int dialogs;

		Host(LatLng start, LatLng end, int mode, boolean print) throws Exception {
			this.print = print;
			ShadowPausedAsyncTask.overrideExecutor(background::add);
			server = server != null ? server : DirectionsServer.start(0);
			System.setProperty("directions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetMapAutomatedActivity.class)
					.putExtra("StartPoint", start).putExtra("EndPoint", end).putExtra("TracingMode", mode);
			controller = Robolectric.buildActivity(StreetMapAutomatedActivity.class, intent).setup();
			activity = controller.get();
		}

		StreetViewPanorama panorama() {
			return ((SupportStreetViewPanoramaFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.streetviewpanorama)).getStreetViewPanorama();
		}

		GoogleMap map() {
			return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		}

		static String dialog() {
			return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		}

		/** Runs the app's tasks one at a time until done holds or none is left; says whether done holds. */
		boolean runUntil(BooleanSupplier done) {
			while (!done.getAsBoolean()) {
				if (!shadowOf(Looper.getMainLooper()).isIdle()) {
					shadowOf(Looper.getMainLooper()).runOneTask();
				} else if (!background.isEmpty()) {
					background.poll().run();
				} else {
					return false;
				}
				StreetViewPanoramaLocation location = panorama().getLocation();
				if (location != lastLocation && location != null) {
					positions.add(location.position);
					note("street view: " + location.position);
				}
				lastLocation = location;
				if (ShadowToast.shownToastCount() > toasts.size()) {
					toasts.add(ShadowToast.getTextOfLatestToast());
					note("toast: " + ShadowToast.getTextOfLatestToast());
				}
				if (ShadowDialog.getShownDialogs().size() > dialogs) {
					dialogs++;
					note("dialog: " + dialog());
				}
			}
			return true;
		}

		boolean runUntilPositions(int count) {
			return runUntil(() -> positions.size() >= count);
		}

		private void note(String line) {
			if (print) {
				System.out.println(line);
			}
		}
	}
}
