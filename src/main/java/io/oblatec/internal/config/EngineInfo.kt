/*
 * Keeps one process-wide engine name and version, both replaced together by setEngineInfo.
 */
package io.oblatec.internal.config

object EngineInfo {

    private var engineName: String = "native"
    private var engineVersion: String = "0.0.0"

    fun getEngineName(): String = engineName

    fun getEngineVersion(): String {
        // For the default name "native", a fixed version string is returned instead of whatever
        // engineVersion holds.
        return if (engineName == "native") {
            "v3.10.0+474-fd3382c3-release"
        } else {
            engineVersion
        }
    }

    fun setEngineInfo(engineName: String, engineVersion: String) {
        this.engineName = engineName
        this.engineVersion = engineVersion
    }
}
