/*
 * Sort orders with English labels, where a translator shared by all constants can replace the
 * label, and a list position can be turned into a constant.
 */
package com.melranor.api.serializable_items.shop_item;

import java.util.Locale;

public enum SortingType
{
	defaultDesc ("Popular desc"),
	byNameAsc ("By Name Ask"),
	byCostDesc ("By Cost Desc"),
	byCostAsc ("By Cost Asc");

	public static final SortingType DEFAULT = defaultDesc;

	public final String engName;

	/**
	 * Static, so one translator serves every constant until it is replaced.
	 */
	private static Translator translator;

	SortingType (String s)
	{
		engName = s;
	}

	public String localisedName ()
	{
		// Until a translator is set, the English label is returned.
		return translator == null ? engName : translator.translate (this, Locale.getDefault ());
	}

	public static void setTranslator (Translator translator)
	{
		SortingType.translator = translator;
	}

	public static SortingType getSortingTypeByPos (int sortPosition)
	{
		// Position 0, negative positions and positions past the end all give DEFAULT; position 2
		// gives byCostDesc and 7 gives defaultDesc.
		if (sortPosition <= 0 || sortPosition >= SortingType.values ().length)
			return DEFAULT;

		return SortingType.values ()[sortPosition];
	}

	public interface Translator
	{
		String translate (SortingType sortingType, Locale active);
	}
}
