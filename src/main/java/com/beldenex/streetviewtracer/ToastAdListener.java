/*
 * Ad lifecycle listener attached to the banner view; each of its five callbacks is an empty
 * override, so ad events trigger no action.
 */
package com.beldenex.streetviewtracer;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
	
	 private Context mContext;

		 public ToastAdListener(Context context) {
		     this.mContext = context;
		 }
		
		 @Override
		 public void onAdLoaded() {
		 }
		
		 @Override
		 public void onAdFailedToLoad(int errorCode) {
		 }
		
		 @Override
		 public void onAdOpened() {
		 }
		
		 @Override
		 public void onAdClosed() {
		 }
		
		 @Override
		 public void onAdLeftApplication() {
		 }
}
