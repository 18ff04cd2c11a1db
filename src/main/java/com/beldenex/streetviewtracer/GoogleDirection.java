/*
 * Builds a Directions request from two points and a mode name, fetches and parses the XML on an
 * AsyncTask, and on the UI thread hands the status text, the document and this object to the
 * listener. A caller can then pass that document to getPolyline or getDirectionAllPoints, which
 * decode each step's encoded polyline into coordinates. The decoder keeps running sums, because
 * each encoded pair is a change from the previous point.
 */
package com.beldenex.streetviewtracer;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the Directions web service (the system property directions.url) for a route as XML, and reads it.
 */
public class GoogleDirection {

	public interface OnDirectionResponseListener {
		public void onResponse(String status, Document doc, GoogleDirection gd);
	}

	/**
	 * Holds only the last listener set; while it is null, answers are fetched and parsed, then
	 * dropped.
	 */
	private OnDirectionResponseListener mDirectionListener;

	public GoogleDirection(Context context) {
	}

	public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
		mDirectionListener = listener;
	}

	public void request(LatLng start, LatLng end, String mode) {
		// The directions.url system property, when set, replaces the service address, which is how
		// a local server can answer instead.
		String url = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/xml")
				+ "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&mode=" + mode;
		new TaskRequestDirection().execute(url);
	}

	// An answer that could not be had reaches no listener.
	private class TaskRequestDirection extends AsyncTask<String, Void, Document> {
		@Override
		protected Document doInBackground(String... Urls) {
			try {
				// parse(String) treats its argument as a URI and fetches it, so the network read
				// runs here, off the UI thread; any failure to fetch or parse returns null.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Urls[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Document doc) {
			if (doc != null && mDirectionListener != null) {
				String status = doc.getElementsByTagName("status").item(0).getTextContent();
				mDirectionListener.onResponse(status, doc, GoogleDirection.this);
			}
		}
	}

	// Every step's polyline points in order; an answer without steps gives an empty list.
	public ArrayList<LatLng> getDirectionAllPoints(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element polyline = (Element) ((Element) steps.item(i)).getElementsByTagName("polyline").item(0);
			points.addAll(decodePoly(polyline.getElementsByTagName("points").item(0).getTextContent()));
		}
		return points;
	}

	public PolylineOptions getPolyline(Document doc, int width, int color) {
		PolylineOptions options = new PolylineOptions().width(width).color(color);
		for (LatLng point : getDirectionAllPoints(doc)) {
			options.add(point);
		}
		return options;
	}

	// Google's encoded polyline format: pairs of 1e-5 degree changes, five bits a character.
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int[] position = {0};
		int lat = 0, lng = 0;
		while (position[0] < encoded.length()) {
			lat += decodeValue(encoded, position);
			lng += decodeValue(encoded, position);
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	private int decodeValue(String encoded, int[] position) {
		int chunk, shift = 0, result = 0;
		do {
			// Subtracting 63 maps each character to 0..63; the low five bits carry data, and 0x20
			// says another chunk follows.
			chunk = encoded.charAt(position[0]++) - 63;
			result |= (chunk & 0x1f) << shift;
			shift += 5;
		} while (chunk >= 0x20);
		// Bit 0 is the sign: for the characters '`' then '@', the chunks are 33 and 1, so result
		// is 1 | 1 << 5 = 33, which is odd, giving ~(33 >> 1) = -17.
		return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	}
}
