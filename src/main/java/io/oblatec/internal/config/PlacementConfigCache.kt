/*
 * Caches a PlacementConfig per PlacementId in a concurrent map. A lookup that misses falls back to
 * a freshly built default config instead of null.
 */
package io.oblatec.internal.config

import io.oblatec.internal.logging.AppLogger
import io.oblatec.internal.placement.PlacementConfig
import io.oblatec.sdk.domain.PlacementId
import java.util.concurrent.ConcurrentHashMap

object PlacementConfigCache {

    private val placementConfigs: ConcurrentHashMap<PlacementId, PlacementConfig> = ConcurrentHashMap()

    fun getPlacementConfig(placementId: PlacementId): PlacementConfig {
        // Misses are never stored, so each miss logs again and builds a new default.
        return placementConfigs[placementId] ?: getDefaultPlacementConfig()
    }

    fun addPlacementConfig(placementId: PlacementId, placementConfig: PlacementConfig) {
        placementConfigs[placementId] = placementConfig
    }

    fun getDefaultPlacementConfig(): PlacementConfig {
        AppLogger.debug("No placement config found for this placementId - using default config")
        return PlacementConfig()
    }
}
