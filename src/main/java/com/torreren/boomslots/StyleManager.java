/*
 * Keeps the app's theme values in static fields that UpdateStyle fills for a game type, so
 * constructing a StyleManager or calling UpdateStyle changes what every reader sees. The three
 * handled types share every value except the username bevel and top bar gradient drawables. Any
 * other type leaves the fields as they were, which is 0 before the first matching call.
 */
package com.torreren.boomslots;

import android.graphics.Color;

import com.torreren.boombingo.BackendConfigs.BackendConfigs;

public class StyleManager {
	/**
	 * Despite the names, the gradient, bevel, highlight, button, border, popup and both background
	 * fields hold drawable resource ids, while textColor, secondarytextColor, headerColor and
	 * friendBarColor hold ARGB colour ints.
	 */
	public static int textColor, secondarytextColor, headerColor, buttonColor, buttonHightlight, friendBarColor, userGradient, userBevel, gameAreaGradient, backgroundColor, backgroundColorLandscape, popUpScreenColors, notificationBorder;

	public StyleManager(BackendConfigs.GameTypes type)
	{
		UpdateStyle(type);
	}
	
	public void UpdateStyle(BackendConfigs.GameTypes gameType)
	{
		// A null gameType makes this enum switch throw NullPointerException.
		switch(gameType){
		
		case BoomSlots:
			
			gameAreaGradient = R.drawable.game_area_gradient;
			
			headerColor = Color.parseColor("#1a8ecc");
			userBevel = R.drawable.slots_username_bevel;
			userGradient = R.drawable.slots_topbar_gradient;
			buttonHightlight = R.drawable.button_selected;
			friendBarColor = Color.parseColor("#777777");
			textColor = Color.parseColor("#1a8ecc");
			notificationBorder = R.drawable.notification_border;
			
			popUpScreenColors = R.drawable.success_notification;
				
			buttonColor = R.drawable.button_bevel;
			
			backgroundColor = R.drawable.slots_bg ;
			backgroundColorLandscape = R.drawable.slots_bg_landscape ;
			secondarytextColor = Color.BLACK;
			
			break;
		case BoomCasino:

			gameAreaGradient = R.drawable.game_area_gradient;
			
			headerColor = Color.parseColor("#1a8ecc");
			userBevel = R.drawable.casino_username_bevel;
			userGradient = R.drawable.casino_topbar_gradient;
			buttonHightlight = R.drawable.button_selected;
			friendBarColor = Color.parseColor("#777777");
			textColor = Color.parseColor("#1a8ecc");
			notificationBorder = R.drawable.notification_border;
			
			popUpScreenColors = R.drawable.success_notification;
				
			buttonColor = R.drawable.button_bevel;
			
			backgroundColor = R.drawable.slots_bg ;
			backgroundColorLandscape = R.drawable.slots_bg_landscape ;
			secondarytextColor = Color.BLACK;
			
			
			break;
		case BoomPoker:
			gameAreaGradient = R.drawable.game_area_gradient;
			
			headerColor = Color.parseColor("#1a8ecc");
			userBevel = R.drawable.poker_username_bevel;
			userGradient = R.drawable.poker_topbar_gradient;
			buttonHightlight = R.drawable.button_selected;
			friendBarColor = Color.parseColor("#777777");
			textColor = Color.parseColor("#1a8ecc");
			notificationBorder = R.drawable.notification_border;
			
			popUpScreenColors = R.drawable.success_notification;
				
			buttonColor = R.drawable.button_bevel;
			
			backgroundColor = R.drawable.slots_bg ;
			backgroundColorLandscape = R.drawable.slots_bg_landscape ;
			secondarytextColor = Color.BLACK;
			
			break;
		
		default:
			break;
		}
	}
}
