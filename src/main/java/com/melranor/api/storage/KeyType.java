/*
 * Keys under which values are stored; each constant is a bare name with no data attached.
 */
package com.melranor.api.storage;

public enum KeyType
{
	appId,

	accessToken,

	deliveryInfo,

	deliveryFields,

	payment_id,
	deliveryId,
	card,
	version,
	configSyncDate,
	regFields,
	deliveryRegion,
	deliveryAddress,

	START_SCREENS,
}
