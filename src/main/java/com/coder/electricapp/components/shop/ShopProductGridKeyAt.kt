/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.coder.electricapp.components.shop

class ShopProductGridKeyAt(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>
): Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = key.invoke(items[i])
}
