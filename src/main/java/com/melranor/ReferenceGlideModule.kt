package com.melranor

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Makes the Glide compiler generate GlideApp and GlideRequests in this package.
 */
@GlideModule
class ReferenceGlideModule : AppGlideModule()
