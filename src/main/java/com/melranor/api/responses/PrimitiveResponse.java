/*
 * Gson model of a response whose "extra" object carries an optional category title; the "instance"
 * object maps no fields, so Gson skips whatever JSON it holds.
 */
package com.melranor.api.responses;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class PrimitiveResponse implements Serializable
{
	@SerializedName ("extra")
	public ResponseExtra extra;
	@SerializedName ("instance")
	public ResponseInstance instance;

	private class ResponseExtra implements Serializable
	{
		@SerializedName ("categoryTitle")
		@Nullable
		public String categoryTitle;
	}

	private class ResponseInstance implements Serializable
	{
	}
}
