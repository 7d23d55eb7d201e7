package com.melranor.screens.points.components

import javax.inject.Inject

/** The list tab shows the same points as the map. */
class ListPointViewModel @Inject constructor() : MapPointViewModel()
