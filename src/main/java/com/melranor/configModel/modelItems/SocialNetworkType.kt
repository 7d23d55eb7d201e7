package com.melranor.configModel.modelItems

/**
 * Sign-in services of the config's profile_api.social_networks_types; the JSON value is the name.
 */
enum class SocialNetworkType {
    FB,
    VK,
    OK,
    INSTAGRAM
}
