/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.coder.electricapp.components.shop

class ShopProductGridContentTypeAt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>
): Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
