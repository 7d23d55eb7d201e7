/*
 * Enumerates the kinds of action an Action can carry. handleDeepLink matches the constant names
 * literally against atype values, and Serializable lets the constants travel in serialized extras.
 */
package com.melranor.actions

import java.io.Serializable

enum class ActionType : Serializable {
    openCategory,
    openCatalog,
    openProduct,
    openSearch,
    openUrl,
    openUrlExternal,
    doCall,
    openCart,
    openMainScreen,
    openShops,
    openHistory,
    openArticles,
    openFavourites,
    openForm,
    openGallery,
    openProfile,
    openContent,
    openMenu,
    openPoint,
    openBarcode,
    changeRegion,
    updateProfileData,
    applyPromo;

    companion object {
        /**
         * Matching is case-sensitive, and any unknown name maps to openMainScreen.
         */
        fun getActionType(actionName: String) : ActionType {
            values().forEach {
                if (it.name == actionName) return it
            }
            return openMainScreen
        }
    }
}
