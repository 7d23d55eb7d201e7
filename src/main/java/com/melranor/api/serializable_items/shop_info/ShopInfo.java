package com.melranor.api.serializable_items.shop_info;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity
public class ShopInfo implements Serializable
{
	@SerializedName("primary_key")
	@PrimaryKey (autoGenerate = true)
	public int key;
	/**
	 * Boxed and nullable, so a missing minimum price stays null instead of becoming 0.
	 */
	@SerializedName ("min_price_order")
	@Nullable
	public Double minPrice;
	@SerializedName ("shop_schedule")
	@Ignore
	@Nullable
	public ShopSchedule schedule;
}
