/*
 * Shop opening and closing times kept as "HH:mm" strings, which are parsed into Date values only
 * when asked for.
 */
package com.melranor.api.serializable_items.shop_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShopSchedule implements Serializable
{
	@SerializedName ("open_at")
	private String openTime;
	@SerializedName ("close_at")
	private String closeTime;

	private final SimpleDateFormat format;

	public ShopSchedule ()
	{
		// Gson calls this no-argument constructor when it creates the object, so the formatter
		// exists before any getter runs; the default locale is used.
		format = new SimpleDateFormat ("HH:mm", Locale.getDefault ());
	}

	public Date getOpenTime () throws ParseException
	{
		// Throws ParseException when the text doesn't start with an "HH:mm" time; the Date holds
		// only that time, and its date part is the formatter's default, not today.
		return format.parse (openTime);
	}

	public Date getCloseTime () throws ParseException
	{
		return format.parse (closeTime);
	}
}
