package app.melnolia.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Keep equal to the prefix Res.readBytes and Res.getUri add, so both point into the same resource
 * directory.
 */
private const val MD = "composeResources/app.melnolia.resources/"

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Map keys are the bare names; the resource ids themselves carry a "drawable:" prefix.
  map.put("app_icon", Res.drawable.app_icon)
  map.put("dash_step_dialog", Res.drawable.dash_step_dialog)
  map.put("dash_step_paircode", Res.drawable.dash_step_paircode)
  map.put("dash_step_toggle", Res.drawable.dash_step_toggle)
}

public val Res.drawable.app_icon: DrawableResource by lazy {
      // One item with no qualifiers, so the same PNG serves every configuration.
      DrawableResource("drawable:app_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/app_icon.png", -1, -1),
      ))
    }

public val Res.drawable.dash_step_dialog: DrawableResource by lazy {
      DrawableResource("drawable:dash_step_dialog", setOf(
        ResourceItem(setOf(), "${MD}drawable/dash_step_dialog.png", -1, -1),
      ))
    }

public val Res.drawable.dash_step_paircode: DrawableResource by lazy {
      DrawableResource("drawable:dash_step_paircode", setOf(
        ResourceItem(setOf(), "${MD}drawable/dash_step_paircode.png", -1, -1),
      ))
    }

public val Res.drawable.dash_step_toggle: DrawableResource by lazy {
      DrawableResource("drawable:dash_step_toggle", setOf(
        ResourceItem(setOf(), "${MD}drawable/dash_step_toggle.png", -1, -1),
      ))
    }
