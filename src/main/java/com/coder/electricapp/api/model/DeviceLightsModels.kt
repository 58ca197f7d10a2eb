package com.coder.electricapp.api.model

/**
 * Any status, demo or lightOpen value other than 1, including 0, becomes false. Readings join
 * value and unit with no space between them. alert shows its value alone.
 */
fun DeviceLightItem.toSmartLightData(): SmartLightData {
    return SmartLightData(
        id = this.id,
        name = this.remark,
        isOn = this.status == 1,
        level = this.lightBrightness,
        demo = this.demo == 1,
        voltage = "${this.params.voltage.value}${this.params.voltage.unit}",
        current = "${this.params.current.value}${this.params.current.unit}",
        outCurrent = "${this.params.outCurrent.value}${this.params.outCurrent.unit}",
        alert = "${this.params.alert.value}",
        lightOpen = this.lightOpen == 1,
        canControl = this.canControl,
        uniqueId = this.uniqueId,
        voltageColor = this.params.voltage.color,
        currentColor = this.params.current.color,
        outCurrentColor = this.params.outCurrent.color,
        alertColor = this.params.alert.color
    )
}
