/*
 * Adapts a per-item span function to an index-based one, passing the grid span scope through
 * unchanged and using items[i] as the item.
 */
package com.coder.electricapp.components.shop

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ShopProductGridSpanAt(
  private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
  private val items: List<Any?>
): Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, i: Int):
      GridItemSpan = span.invoke(scope, items[i])
}
