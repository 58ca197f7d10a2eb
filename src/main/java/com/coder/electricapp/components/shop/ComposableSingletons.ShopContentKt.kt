/*
 * Caches two composable lambdas that render ShopContent with different argument sets, each created
 * once at object initialization and read through an internal getter. The first passes true as the
 * second argument together with a remembered no-op callback taking a List<String>. The second
 * passes false with every other argument null, so it holds no remembered state. Both follow the
 * same flow: the composer decides whether to execute or skip, optional tracing brackets the call,
 * and ShopContent receives fixed integer flags after the composer.
 */
package com.coder.electricapp.components.shop

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * 核心：将每个 Composable 表达式缓存为单例对象
 * 每个 lambda 块都由 composableLambdaInstance 包装，实现了跨重组的单例复用。
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ShopContentKt` {
  private val lambda_1511735906: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1511735906, false) {
              `$composer`: Composer,
              `$changed`: Int ->
            sourceInformation(
                `$composer`,
                "C368@13633L56,366@13539L160:ShopContent.kt#qpj4j6",
            )
            // The body executes unless the low two bits of $changed are exactly 0x2. With $changed
            // = 0b10, false is passed and the composer may skip; with 0b00 or 0b01, true is
            // passed.
            if (`$composer`.shouldExecute(`$changed` and 0x3 != 0x2, `$changed` and 0x1)) {
              if (isTraceInProgress()) {
                traceEventStart(
                    -1511735906,
                    `$changed`,
                    -1,
                    "com.coder.electricapp.components.shop" +
                        "" +
                        ".ComposableSingletons\$ShopContentKt.lambda\$-1511735906.<anonymous> (ShopContent.kt:366)",
                )
              }
              // The List<String> callback is remembered so ShopContent receives one identical
              // instance across recompositions. Composer.Empty marks the first composition, when
              // the no-op is created and stored.
              sourceInformationMarkerStart(`$composer`, -1079256234, "CC(remember):ShopContent.kt#9igjgp")
              var rememberedSelection = `$composer`.rememberedValue()
              if (rememberedSelection === Composer.Empty) {
                rememberedSelection = { selectedIds: List<String> -> Unit }
                `$composer`.updateRememberedValue(rememberedSelection)
              }
              // The cast holds because this slot is only written with the lambda created above.
              val selectionCallback = rememberedSelection as Function1<List<String>, Unit>
              sourceInformationMarkerEnd(`$composer`)
              // Only the second and fourth arguments are set here and the rest are null; the two
              // trailing integers are fixed flags that differ from those in the second lambda.
              ShopContent(
                  null,
                  true,
                  null,
                  selectionCallback,
                  null,
                  `$composer`,
                  0x0c30,
                  0x15)
              if (isTraceInProgress()) {
                traceEventEnd()
              }
            } else {
              // Skipping leaves the group's slots, including the remembered selection callback,
              // intact for the next composition.
              `$composer`.skipToGroupEnd()
            }
          } as Function2<Composer, Int, Unit>

  internal val `lambda$_1511735906`: Function2<Composer, Int, Unit>
    get() = lambda_1511735906

  private val lambda293471976: Function2<Composer, Int, Unit> =
      composableLambdaInstance(293471976, false) {
              // This lambda has no remember block, because every argument except the boolean is
              // null and there is nothing to cache.
              `$composer`: Composer,
              `$changed`: Int ->
            sourceInformation(`$composer`, "C379@13818L63:ShopContent.kt#qpj4j6")
            if (`$composer`.shouldExecute(`$changed` and 0x3 != 0x2, `$changed` and 0x1)) {
              if (isTraceInProgress()) {
                traceEventStart(
                    293471976,
                    `$changed`,
                    -1,
                    "com.coder.electricapp.components.shop" +
                        "" +
                        ".ComposableSingletons\$ShopContentKt.lambda\$293471976.<anonymous> (ShopContent.kt:379)",
                )
              }
              // Passes false as the second argument with all other parameters null, using a
              // different pair of fixed integer flags than the first call.
              ShopContent(null, false, null, null, null, `$composer`, 0x30, 0x1d)
              if (isTraceInProgress()) {
                traceEventEnd()
              }
            } else {
              `$composer`.skipToGroupEnd()
            }
          } as Function2<Composer, Int, Unit>

  internal val `lambda$293471976`: Function2<Composer, Int, Unit>
    get() = lambda293471976
}
