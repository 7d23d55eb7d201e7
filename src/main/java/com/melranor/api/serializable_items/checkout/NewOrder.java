/*
 * Gson model of a newly placed order: description, number, server-side cost, phone and a string
 * map of payment details from which a payment link can be read.
 */
package com.melranor.api.serializable_items.checkout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings ("WeakerAccess")
public class NewOrder implements Serializable
{
	@SerializedName ("description")
	public String description;
	@SerializedName ("num")
	public String id;
	@SerializedName ("serverCost")
	public double cost;
	@SerializedName ("phone")
	public String phone;
	@SerializedName ("payment")
	public Map <String, String> payment;

	public String getLink ()
	{
		// Gives null when the JSON had no payment map, and also when the map has no "link" key.
		if (payment == null)
			return null;
		else
			return payment.get ("link");
	}
}
