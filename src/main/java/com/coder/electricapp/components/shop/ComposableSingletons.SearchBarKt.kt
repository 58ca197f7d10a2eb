/*
 * Holds two cached composable lambdas that each render SearchBar with 16.dp padding, two
 * remembered no-op String callbacks and null as the fifth argument. The two differ only in the
 * second argument: an empty string in one and a preset text in the other. Each lambda is built
 * once by composableLambdaInstance when the object initializes and is read through an internal
 * getter, so callers get the same instance on every recomposition. In each body the composer
 * decides whether to run or skip the group, tracing brackets the SearchBar call only while a trace
 * is active, and the two remember steps keep a fixed order.
 */
package com.coder.electricapp.components.shop

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 核心：将每个 Composable 表达式缓存为单例对象
 * 每个 lambda 块都由 composableLambdaInstance 包装，实现了跨重组的单例复用。
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SearchBarKt` {
  /**
   * The key given to composableLambdaInstance is the same number passed to traceEventStart, which
   * ties trace events to this lambda.
   */
  private val lambda318165064: Function2<Composer, Int, Unit> =
      composableLambdaInstance(318165064, false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C123@4214L2,124@4241L2,120@4093L160:SearchBar.kt#qpj4j6")
        // The body runs unless the low two bits of $changed equal 0x2, and bit 0 is also passed to
        // shouldExecute. For example, $changed = 0b10 passes false and lets the composer skip,
        // while 0b00 or 0b01 passes true.
        if (`$composer`.shouldExecute(`$changed` and 0x3 != 0x2, `$changed` and 0x1)) {
          // traceEventStart and traceEventEnd are both guarded by isTraceInProgress, so a
          // composition with no trace running pays only for the check.
          if (isTraceInProgress()) {
            traceEventStart(
                318165064,
                `$changed`,
                -1,
                "com.coder.electricapp.components.shop.ComposableSingletons" + "\$SearchBarKt.lambda\$318165064.<anonymous> (SearchBar.kt:120)",
            )
          }
          val modifier = Modifier.padding(16.dp)
          // The remember block reads the composer's next slot. Composer.Empty means the slot is
          // new, so a no-op lambda is stored once, and later recompositions get that same instance
          // back, which keeps the callback argument stable.
          sourceInformationMarkerStart(`$composer`, 813952682, "CC(remember):SearchBar.kt#9igjgp")
          var rememberedQuery = `$composer`.rememberedValue()
          if (rememberedQuery === Composer.Empty) {
            rememberedQuery = { query: String -> Unit }
            `$composer`.updateRememberedValue(rememberedQuery)
          }
          // The cast holds because this slot is only ever written with the String-taking lambda
          // stored just above.
          val queryCallback = rememberedQuery as Function1<String, Unit>
          sourceInformationMarkerEnd(`$composer`)
          // Slots are read in call order, so this second remember must stay after the first to
          // read its own slot.
          sourceInformationMarkerStart(`$composer`, 813953546, "CC(remember):SearchBar.kt#9igjgp")
          var rememberedLocation = `$composer`.rememberedValue()
          if (rememberedLocation === Composer.Empty) {
            rememberedLocation = { location: String -> Unit }
            `$composer`.updateRememberedValue(rememberedLocation)
          }
          val locationCallback = rememberedLocation as Function1<String, Unit>
          sourceInformationMarkerEnd(`$composer`)
          // The arguments are the padded modifier, an empty string, both remembered callbacks and
          // null, followed by the composer and two fixed integer flags.
          SearchBar(
              modifier,
              "",
              queryCallback,
              locationCallback,
              null,
              `$composer`,
              0x0db6,
              0x10)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // skipToGroupEnd moves past this group, so its existing slots, both remembered callbacks
          // among them, are kept untouched.
          `$composer`.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  internal val `lambda$318165064`: Function2<Composer, Int, Unit>
    get() = lambda318165064

  private val lambda1456740213: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1456740213, false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C136@4496L2,137@4523L2,133@4371L164:SearchBar.kt#qpj4j6")
        if (`$composer`.shouldExecute(`$changed` and 0x3 != 0x2, `$changed` and 0x1)) {
          if (isTraceInProgress()) {
            traceEventStart(
                1456740213,
                `$changed`,
                -1,
                "com.coder.electricapp.components.shop.ComposableSingletons" + "\$SearchBarKt.lambda\$1456740213.<anonymous> (SearchBar.kt:133)",
            )
          }
          val modifier = Modifier.padding(16.dp)
          sourceInformationMarkerStart(`$composer`, -231989481, "CC(remember):SearchBar.kt#9igjgp")
          var rememberedQuery = `$composer`.rememberedValue()
          if (rememberedQuery === Composer.Empty) {
            rememberedQuery = { query: String -> Unit }
            `$composer`.updateRememberedValue(rememberedQuery)
          }
          val queryCallback = rememberedQuery as Function1<String, Unit>
          sourceInformationMarkerEnd(`$composer`)
          sourceInformationMarkerStart(`$composer`, -231988617, "CC(remember):SearchBar.kt#9igjgp")
          var rememberedLocation = `$composer`.rememberedValue()
          if (rememberedLocation === Composer.Empty) {
            rememberedLocation = { location: String -> Unit }
            `$composer`.updateRememberedValue(rememberedLocation)
          }
          val locationCallback = rememberedLocation as Function1<String, Unit>
          sourceInformationMarkerEnd(`$composer`)
          // This is the same call as in the first lambda, except that the second argument is the
          // preset text "空气开关" instead of an empty string.
          SearchBar(
              modifier,
              "空气开关",
              queryCallback,
              locationCallback,
              null,
              `$composer`,
              0x0db6,
              0x10)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          `$composer`.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  internal val `lambda$1456740213`: Function2<Composer, Int, Unit>
    get() = lambda1456740213
}
