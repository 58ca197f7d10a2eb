/*
 * Converts a deserialized light into the SmartLightData form, turning integer flags into booleans
 * and each reading into text.
 */
package com.coder.electricapp.api.model

/**
 * Only the value 1 counts as true for status, demo and light_open, and any other number gives
 * false. Each reading joins its value and unit with no space, so a value of "0.5" and a unit of
 * "A" give "0.5A". The alarm status uses the value alone, with no unit, and each color passes
 * through unchanged.
 */
fun DeviceLightItem.toSmartLightData(): SmartLightData {
    return SmartLightData(
        id = this.id,
        lightNumber = this.remark,
        isOnline = this.status == 1,
        brightness = this.lightBrightness,
        isDemo = this.demo == 1,
        voltage = "${this.params.voltage.value}${this.params.voltage.unit}",
        current = "${this.params.current.value}${this.params.current.unit}",
        leakageCurrent = "${this.params.outCurrent.value}${this.params.outCurrent.unit}",
        alarmStatus = "${this.params.alert.value}",
        isLightOn = this.lightOpen == 1,
        canControl = this.canControl,
        uniqueId = this.uniqueId,
        voltageColor = this.params.voltage.color,
        currentColor = this.params.current.color,
        leakageCurrentColor = this.params.outCurrent.color,
        alarmStatusColor = this.params.alert.color
    )
}
